/*
 * Feeds each history two samples, the earlier nanoTime first, then clears it. Because arrival
 * order and time order agree here, the test does not tell keeping the last sample processed apart
 * from keeping the one with the larger nanoTime.
 */
package hu.altavel.profiler.analyzer.util.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import hu.altavel.profiler.core.data.MemoryData;
import hu.altavel.profiler.core.data.ThreadData;

import org.junit.Test;

/**
 * ThreadHistory and MemoryHistory keep the newest sample and the earliest nanoTime until cleared.
 */
public class HistoryTest {

    @Test
    public void keepsNewestSampleAndEarliestTimeUntilCleared() {
        ThreadHistory threads = new ThreadHistory();
        // A null stack trace is enough, since the sample is only stored and compared by identity.
        ThreadData newer = new ThreadData(1, "main", 0, 700, null);
        threads.processThread(new ThreadData(1, "main", 0, 200, null));
        threads.processThread(newer);
        assertSame(newer, threads.getThread(1));
        assertEquals(200, threads.getFirstNanoTime());
        threads.clearThreads();
        assertNull(threads.getThread(1));
        // After clearing, no earliest time is known and Long.MAX_VALUE is reported.
        assertEquals(Long.MAX_VALUE, threads.getFirstNanoTime());

        MemoryHistory memory = new MemoryHistory();
        MemoryData newerMemory = new MemoryData();
        newerMemory.setNanoTime(700);
        MemoryData older = new MemoryData();
        older.setNanoTime(200);
        memory.processMemory(older);
        memory.processMemory(newerMemory);
        assertSame(newerMemory, memory.getMemory());
        assertEquals(200, memory.getFirstNanoTime());
        memory.clearMemory();
        assertNull(memory.getMemory());
        assertEquals(Long.MAX_VALUE, memory.getFirstNanoTime());
    }
}
