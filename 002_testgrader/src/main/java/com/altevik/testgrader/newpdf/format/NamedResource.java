/*
 * Pairs a resource name with an open InputStream, so the stream can be handed to a drawing call
 * and closed through try-with-resources. Equality, hash code and string form depend on the name
 * alone.
 */
package com.altevik.testgrader.newpdf.format;

import java.io.Closeable;
import java.io.InputStream;

import lombok.SneakyThrows;

public final class NamedResource implements Closeable {
    private final String name;
    private final InputStream stream;

    public NamedResource(String name, InputStream stream) {
        this.name = name;
        this.stream = stream;
    }

    public final String name() {
        return name;
    }

    public final InputStream stream() {
        return stream;
    }

    @Override
    @SneakyThrows
    public final void close() {
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NamedResource other = (NamedResource) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Resource [name=");
        b.append(name);
        b.append("]");
        return b.toString();
    }

}
