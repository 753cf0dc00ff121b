package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.Execution;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jebl.util.ProgressListener;

public class EmbossRunner {
    private EmbossRunner() { //There is no need to ever have an instance of this class, just use the static execute() method
    }

    /**
     * Run an EMBOSS application.
     * @param applicationName The name of the EMBOSS application.  This will be used to locate the required application
     * @param parameters Parameters to pass to the application
     * @param stdin Text to supply via stdin to the EMBOSS application
     * @param options the options as specified by the user
     * @param outputListener listener which is notified of output from the EMBOSS application
     * @param progress listener which is notified of progress of the EMBOSS application
     * @return The exit code of the EMBOSS execution
     * @throws DocumentOperationException There was a problem executing the application
     */
    public static int execute(String applicationName, List<String> parameters, String stdin,
                               Options options, Execution.OutputListener outputListener, ProgressListener progress)
            throws DocumentOperationException {
        // Locating the executable also checks that it exists and sets its execute permission, so a
        // missing tool fails before any process starts.
        File executable = EmbossUtilities.findExecutable(applicationName, options);
        Execution execution = new Execution(buildCommand(parameters, executable), progress, outputListener, stdin, false);
        try {
            return execution.execute(EmbossUtilities.getEnvironmentVariables());
        } catch (IOException e) {
            // reportFailure always throws; its int return only lets the call stand in a return
            // statement. A nonzero exit code is returned to the caller, not treated as a failure.
            return reportFailure(applicationName, options, executable, e);
        } catch (InterruptedException e) {
            throw new DocumentOperationException("Operation could not be completed because it was interrupted", e);
        }
    }

    private static int reportFailure(String applicationName, Options options, File executable, IOException e) throws DocumentOperationException {
        String failureHint = getFailureHint(applicationName, options);

        throw new DocumentOperationException("Could not run "+executable.getPath()+"; "+failureHint + "\n\n"+
                "<b>Details:</b> " + e.getMessage());
    }

    private static String getFailureHint(String applicationName, Options options) {
        String failureHint;
        Object customLocationObject = options.getValue(BaseEmbossOptions.USE_CUSTOM_EMBOSS);
        // A missing option value counts as not using a custom location, the same test
        // findExecutable makes.
        if (customLocationObject != null && (Boolean)customLocationObject) {
            failureHint = "please make sure that this is a valid version of EMBOSS's " + applicationName + ".";
        } else {
            failureHint = "please contact support@plugin-vendor.example for help.";
        }
        return failureHint;
    }

    private static String[] buildCommand(List<String> operationParameters, File executable) {
        // Slot 0 holds the executable path and the parameters follow in their given order, so two
        // parameters give a three-element array.
        String commands[] = new String[operationParameters.size() + 1];
        commands[0] = executable.getPath();
        for(int currentParam = 0; currentParam < operationParameters.size(); currentParam++) {
            commands[currentParam + 1] = operationParameters.get(currentParam);
        }

        return commands;
    }

    /**
     * An {@link Execution.OutputListener} which collects standard error output into a String
     */
    public static abstract class StderrCollector extends Execution.OutputListener {
        /**
         * Stderr only accumulates for the life of this object; stdout is left to subclasses.
         */
        private StringBuilder stderrBuffer = new StringBuilder();

        /**
         * {@inheritDoc}
         */
        public void stderrWritten(String output) {
            // A newline follows every chunk, so each callback ends on its own line in getStderr.
            stderrBuffer.append(output).append("\n");
        }

        /**
         * @return All stderr output written by the tool since this object was created as a single string
         */
        public String getStderr() {
            return stderrBuffer.toString();
        }
    }
}
