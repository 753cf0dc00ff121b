// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jebl.util.ProgressListener;

/** Runs an external program, feeding it stdin and handing its output lines to a listener. */
public class Execution {
    private final String[] command;
    private final ProgressListener progress;
    private final OutputListener listener;
    private final String stdin;

    public Execution(String[] command, ProgressListener progress, OutputListener listener, String stdin, boolean waitForOutputThreads) {
        this.command = command;
        this.progress = progress;
        this.listener = listener;
        this.stdin = stdin;
    }

    /**
     * Starts the program with this environment plus the given variables and waits for it to finish;
     * the program is killed if the progress listener is cancelled.
     *
     * @return the program's exit code
     * @throws IOException if the program could not be started
     */
    public int execute(Map<String, String> extraEnvironment) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().putAll(extraEnvironment);
        final Process process = builder.start();
        Thread out = pipe(process.getInputStream(), false);
        Thread err = pipe(process.getErrorStream(), true);
        try (Writer in = new OutputStreamWriter(process.getOutputStream())) {
            if (stdin != null) {
                in.write(stdin);
            }
        } catch (IOException e) {
            // the program does not read its standard input
        }
        try {
            while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                if (progress.isCanceled()) {
                    process.destroy();
                }
            }
            out.join();
            err.join();
        } finally {
            process.destroy();
        }
        return process.exitValue();
    }

    private Thread pipe(final InputStream stream, final boolean isStderr) {
        Thread thread = new Thread("Execution output of " + command[0]) {
            public void run() {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        synchronized (listener) {
                            if (isStderr) {
                                listener.stderrWritten(line);
                            } else {
                                listener.stdoutWritten(line);
                            }
                        }
                    }
                } catch (IOException e) {
                    // the stream closed when the process was killed
                }
            }
        };
        thread.start();
        return thread;
    }

    /** Receives each line the program writes, unchanged. */
    public abstract static class OutputListener {
        public void stdoutWritten(String output) {
        }

        public void stderrWritten(String output) {
        }
    }
}
