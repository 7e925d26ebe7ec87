/*
 * Skips over one element by counting nesting depth; text and other events between tags are passed
 * over without changing the count.
 */
package hu.altavel.profiler.core.stream;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Helpers for reading records with an XMLStreamReader.
 */
public class XMLStreamUtils {

    /**
     * Moves the reader from the START_ELEMENT it stands on, past all of that element's children,
     * to its END_ELEMENT.
     */
    public static void closeActualOpenedNode(XMLStreamReader reader) throws XMLStreamException {
        // Starts at 1 for the element the reader stands on, so the loop ends on that element's own
        // END_ELEMENT.
        int depth = 1;
        while (depth > 0) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
    }
}
