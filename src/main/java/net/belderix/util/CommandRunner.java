/*
 * Runs an external command to completion and returns its combined standard output and error as one
 * string, with each line ending in '\n'.
 */
package net.belderix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandRunner {
    /**
     * Runs the command and returns what it printed on standard output and standard error.
     */
    public static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        } finally {
            // Output is read to its end before waitFor, so the child never blocks on a full output
            // pipe.
            process.waitFor();
            process.destroy();
        }
        return out.toString();
    }
}
