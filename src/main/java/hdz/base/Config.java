/*
 * Holds process-wide static settings shared by the base helpers: the most recent error message, an
 * optional LogWriter that every log call forwards to, a global switch that decides whether
 * throwException rethrows, and the application and working directory paths. All logging methods do
 * nothing until a LogWriter is installed through setLogWriter or writeLogFileSet. throwException
 * records the error in the last-error buffer before it either throws or logs.
 */
package hdz.base;

import java.io.File;

/**
 * 基础配置类 包括日志功能设置 系统常用值的获取
 *
 */
public final class Config {

    /**
     * Default rule for throwException when its isOut argument is 0; changed by throwExeceptionSet.
     */
    private static boolean xIsThrowOut = true; // 是否遇到错误后抛出
    private static StringBuilder LastErrorBuffer = new StringBuilder(1024);// 缓存最后一个错误消息
    public static LogWriter log = null; //  日志组件对象
    private static String appRoot = null; // 应用程序的根目录

    private static String userDir = null; // 路径

    static boolean compatibleFroSSH = false;

    /**
     * 设置LastErrorBuffer 的值
     */
    public static void setLastError(String errorInfo) {
        // The buffer is cleared before appending, so it only ever holds the latest message.
        LastErrorBuffer.delete(0, LastErrorBuffer.length());
        LastErrorBuffer.append(errorInfo);
    }

    /**
     * 设置LastErrorBuffer 的值
     */
    public static void setLastError(Exception ex) {
        LastErrorBuffer.delete(0, LastErrorBuffer.length());
        // A null exception message is appended as the text "null".
        LastErrorBuffer.append(ex.getMessage());
    }

    public static LogWriter getLogWriter() {
        return log;
    }

    public static void setLogWriter(LogWriter Log) {
        log = Log;
    }

    /**
     * 设置日志写入标记
     */
    public static void setLogWriterFlag(int logWriterFlag) {
        if (log != null) {
            log.setWriteFlag(logWriterFlag);
        }
    }

    /**
     * 直接写入一行日志信息
     */
    public static void infoLogWriter(String title, Object val) {
        if (log != null)
            log.info(title, val);
    }

    /**
     * 抛出异常函数
     */
    public static void throwException(Exception e2, int isOut) {
        setLastError(e2.getMessage());
        // isOut 1 always throws, 0 follows xIsThrowOut, and any other value only logs; for
        // example, isOut 2 with no LogWriter set leaves only the last-error text.
        if (isOut == 1 || (isOut == 0 && xIsThrowOut)) {
            // The original exception is wrapped in MessageException with code 500.
            throw new MessageException(500, e2);
        } else {
            Config.addLogError("throwException", e2.getMessage());
        }
    }

    static void throwException(String errInfo, int isOut) {
        Exception e2 = new Exception(errInfo);
        throwException(e2, isOut);
    }

    /**
     * 获取当前系统换行符
     */
    public static String getLineBreak() {
        return System.getProperty("line.separator");
    }

    /**
     * 返回最后一个错误信息
     */
    public static String getLastError() {
        return LastErrorBuffer.toString();
    }

    public static void throwExeceptionSet(boolean isExeceptionOut) {
        xIsThrowOut = isExeceptionOut;
    }

    public static void systemOutPrintSet(boolean isSystemOutPrint) {
        if (log != null) {
            log.setPrintFlag(isSystemOutPrint);
        }
    }

    public static void writeLogFileSet(String logFile) {
        if (logFile != null) {
            // A null path keeps the current LogWriter instead of clearing it.
            setLogWriter(new LogWriter(logFile));
        }
    }


    public static void addLogInfo(String title, String inputValue) {
        if (log != null)
            log.info(title, inputValue);
    }

    public static void addLogTrace(String title, String inputValue) {
        if (log != null)
            log.trace(title, inputValue);
    }

    public static void addLogDebug(String title, String inputValue) {
        if (log != null)
            log.debug(title, inputValue);
    }

    public static void addLogWarn(String title, String inputValue) {
        if (log != null)
            log.warn(title, inputValue);
    }

    public static void addLogError(String title, String inputValue) {
        if (log != null)
            log.error(title, inputValue);
    }

    /**
     * 设置当前应用的根目录
     */
    public static void setAppRoot(String realPath) {
        // Guarantees a trailing separator, so on Linux "/srv/app" and "/srv/app/" both become
        // "/srv/app/".
        appRoot = realPath.endsWith(File.separator) ? realPath : realPath + File.separator;
    }

    /**
     * 未设置AppRoot时使用默认值user.dir
     *
     * @return app的根目录
     */
    public static String getAppRoot() {
        if (appRoot != null) {
            return appRoot;
        }
        // The fallback is read again on each call and is not stored in appRoot.
        return System.getProperty("user.dir") + File.separator;
    }

    public static String getUserDir() {
        if (userDir == null)
            userDir = System.getProperty("user.dir") + File.separator;
        return userDir;
    }

    /**
     * 得到类在编译后的目录
     */
    public static String getPathForClass(Class<?> _class) {
        return _class.getResource("/").getPath();
    }


    /**
     * 设置是否兼容SSH
     */
    public static void setCompatibleFroSSH(boolean flag) {
        compatibleFroSSH = flag;
    }

}
