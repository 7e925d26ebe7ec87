/*
 * Builds one regex per comma-separated item, and accept tries them in turn, stopping at the first
 * full match.
 */
package hu.altavel.profiler.core.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A name filter of comma-separated patterns, each trimmed, in which '*' stands for any run of
 * characters. A name is accepted when any pattern matches all of it. Methods are matched as
 * className + "." + methodName.
 */
public class Filter {

    protected List<Pattern> patterns = new ArrayList<Pattern>();

    public Filter(String patterns) {
        for (String pattern : patterns.split(",")) {
            // Limit -1 keeps trailing empty parts. For example, "A.*" splits into "A." and "",
            // giving quote("A.") + ".*" + quote(""), which accepts "A.y".
            String[] parts = pattern.trim().split("\\*", -1);
            StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
            for (int i = 1; i < parts.length; i++) {
                regex.append(".*").append(Pattern.quote(parts[i]));
            }
            // An empty item, as in "a,,b", yields a pattern that accepts only the empty name.
            this.patterns.add(Pattern.compile(regex.toString()));
        }
    }

    public boolean accept(String name) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
