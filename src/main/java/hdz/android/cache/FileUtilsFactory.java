/*
 * Stores any object at a path by Java serialization and reads it back, through one shared
 * instance. Both methods catch every exception, print it, and return false or null. Callers learn
 * of a failure only from that return value.
 */
package hdz.android.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象文件缓存：对象序列化后写入文件，再从文件读回
 */
public class FileUtilsFactory {

    private static final FileUtilsFactory instance = new FileUtilsFactory();

    public static FileUtilsFactory getFileUtilsInstance() {
        return instance;
    }

    public boolean saveObject2File(Object object, String filePath) {
        File file = new File(filePath);
        // Creates any missing parent folders first, so a cache path under a new directory can
        // still be written.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 文件不存在或无法读取时返回null
     */
    public Object readObjectFromFile(String filePath) {
        File file = new File(filePath);
        // A missing path, or one that names a directory, returns null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
