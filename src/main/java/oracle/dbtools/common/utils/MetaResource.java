package oracle.dbtools.common.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource on the classpath, named by its path and the class loader that finds it.
 */
public class MetaResource {
    private final ClassLoader loader;
    private final String path;

    public MetaResource(ClassLoader loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public InputStream openStream() throws IOException {
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        return in;
    }

    @Override
    public String toString() {
        return path;
    }
}
