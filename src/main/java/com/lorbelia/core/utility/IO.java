package com.lorbelia.core.utility;

import com.lorbelia.core.utility.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of objects to and from files.
 */
public class IO {
    /**
     * Null when the file is missing or does not hold an object of the given class.
     */
    public static <T> T deserialize(Class<T> cls, File file) {
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object result = in.readObject();
            return cls.isInstance(result) ? cls.cast(result) : null;
        } catch (IOException | ClassNotFoundException e) {
            Logger.e("IO", e);
            return null;
        }
    }

    public static boolean serialize(Serializable object, File file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            Logger.e("IO", e);
            return false;
        }
    }
}
