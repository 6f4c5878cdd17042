/*
 * Appends plain entries, or exception stack traces, to log files under the app's external files
 * directory, but only when the app is debuggable. log prints an exception's stack trace into a
 * string and passes it on at the error level. write checks the debuggable flag and hands off to
 * writeFile, which chooses the file by level and adds a framed entry. Failures during writing are
 * rethrown unwrapped.
 */
package allison.allison.allison.smartphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger
{
    public int logLevel = 0;
    public final int errorLevel = 1;
    public Context context;
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FileLogger(Context a_context)
    {
        context = a_context;
    }

    public final void log(Exception e, String className)
    {
        if (isDebuggable())
        {
            StringWriter errStr = new StringWriter();
            e.printStackTrace(new PrintWriter(errStr));
            write(errorLevel, errStr.toString(), className);
        }
    }

    public final void writeFile(int level, String logos, String className)
    {
        try
        {
            // An empty message writes nothing, not even the header.
            if ("".equals(logos))
            {
                return;
            }
            String dir = "" + context.getExternalFilesDir(null) + "/" + "logs";
            File f = new File(dir);
            if (!f.exists())
            {
                // If the logs directory can't be created, the entry is dropped with no error.
                if (!f.mkdirs())
                {
                    return;
                }
            }

            String fileName = "" + context.getExternalFilesDir(null) + "/" + "logs/log.log";
            // For example, level 1 goes to logs/error.log, while level 0 or 2 goes to
            // logs/log.log.
            if (level == errorLevel)
            {
                fileName = "" + context.getExternalFilesDir(null) + "/" + "logs/error.log";
            }
            String nowTime = dateFormat.format(new Date());
            // Opened in append mode, so entries build up across runs; each is framed by a header
            // with the class and time, and a dashed line.
            // The writer is closed even when the write fails.
            try (FileWriter log = new FileWriter(fileName, true))
            {
                String formatLogString = "=== " + className + " @ " + nowTime + " ===" + "\n" + logos + "\n----------------------------------------------------------------\n\n";
                log.write(formatLogString);
            }
        }
        catch (Throwable t)
        {
            // rethrowUnchecked throws by itself; the throw keyword only satisfies the compiler's
            // flow check and is never reached.
            throw rethrowUnchecked(t);
        }
    }

    public final void write(int level, String logos, String className)
    {
        if (isDebuggable())
        {
            writeFile(level, logos, className);
        }
    }

    public final boolean isDebuggable()
    {
        try
        {
            // Tests the FLAG_DEBUGGABLE bit in the application flags. Any exception while reading
            // them yields false, which turns logging off.
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
        }
        return false;

    }

    // Rethrows checked exceptions (e.g. IOException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // Because of erasure the cast to T isn't checked at runtime, so the original throwable
        // propagates as it is.
        throw (T) thrown;
    }
}
