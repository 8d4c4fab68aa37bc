/*
 * Base registry that keeps process classes in a subclass-filled list and namespaces in a set. It
 * resolves each namespace's title and description through the subclass's resource bundle.
 */
package com.torrerio.sps.impl.annotated.annotation;

import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.NamespaceImpl;
import com.torrerio.sps.core.Properties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractProcessRegistry implements ProcessRegistry {
    protected List<Class> classes = new ArrayList<>();
    private Set<Namespace> namespaces = new HashSet<>();

    /**
     * The title and description arguments are resource keys looked up in getResourceBundleName().
     * A repeat identifier is skipped only when a new NamespaceImpl equals the stored one.
     */
    protected final void defineNamespace(String namespace, String title, String description) {
        NamespaceImpl impl = new NamespaceImpl(namespace);
        if (!namespaces.contains(impl)) {
            impl.setTitle(Properties.getString(getResourceBundleName(), title));
            impl.setDescription(Properties.getString(getResourceBundleName(), description));
            namespaces.add(impl);
        }

    }

    @Override
    public Class[] getClasses() {
        return classes.toArray(new Class[0]);
    }

    @Override
    public Namespace[] defineNamespaces() {
        return namespaces.toArray(new Namespace[0]);
    }
}
