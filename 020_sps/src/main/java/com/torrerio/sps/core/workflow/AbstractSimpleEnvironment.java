/*
 * Holds a workflow's named environment properties. Each property must first be declared with a
 * type and title through addMeta before a value can be stored. setProperty, and setProperties
 * through it, check each value against the declared type. Unknown names or wrong types only log a
 * warning, and a null value removes the property. Readers get unmodifiable views of the property
 * and type maps.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSimpleEnvironment implements ISimpleEnvironment {

    private static Logger logger = LoggerFactory.getLogger(AbstractSimpleEnvironment.class);

    protected IWorkflow workflow;

    /**
     * Within this class, only setProperty writes here, so stored keys are always ones declared in
     * metas.
     */
    protected Map<String, Object> properties;

    protected Map<String, Class> metas;

    protected Map<String, String> titles;

    public AbstractSimpleEnvironment(IWorkflow workflow) {

        this.workflow = workflow;
        this.properties = new HashMap<String, Object>();
        this.metas = new HashMap<String, Class>();
        this.titles = new HashMap<String, String>();
    }

    /**
     * Registers the type of a property; an existing registration is kept.
     */
    protected void addMeta(String name, String title, Class type) {

        // A null type is dropped without logging, so no title is recorded and the name cannot be
        // set later.
        if (type == null) {
            return;
        }

        // The first registration wins: a second addMeta for the same name keeps the old type and
        // title and only logs a warning.
        Class preValue = metas.getOrDefault(name, null);
        if (preValue != null) {
            logger.warn(MessageFormat.format("Key {0} with value {1} already exists, value {2} will be ignored", name, preValue.getName(), type.getName()));
            return;
        }
        metas.put(name, type);

        // A null or empty title falls back to the name; for example, addMeta("width", "",
        // Integer.class) stores the title "width".
        title = Optional.ofNullable(title).filterFalse(StringUtils::isNullOrEmpty).orElse(name);
        titles.put(name, title);

    }

    @Override
    public Map<String, Object> getProperties() {

        return Collections.unmodifiableMap(this.properties);
    }

    @Override
    public String getPropertyTitle(String name) {

        // Names without a registered title are returned as their own title.
        return this.titles.getOrDefault(name, name);
    }

    @Override
    public IWorkflow getWorkflow() {

        return this.workflow;
    }

    @Override
    public void setProperties(Map<String, Object> properties) {

        if (properties == null) {
            return;
        }
        // Each entry goes through setProperty, so unknown or mistyped entries are skipped one by
        // one while the rest are applied. Existing properties not in the map are kept.
        properties.forEach((key, value) -> setProperty(key, value));
    }

    @Override
    public Map<String, Class> getMetas() {

        return Collections.unmodifiableMap(this.metas);
    }

    @Override
    public void setProperty(String name, Object value) {

        Class cls = metas.getOrDefault(name, null);
        if (cls == null) {
            logger.warn(MessageFormat.format("There is no metadata called {0}.", name));
            return;
        }
        if (value == null) {
            properties.remove(name);
        } else {
            // isAssignableFrom accepts subclasses: a property declared as Number takes an Integer,
            // but one declared as Integer rejects a Long.
            if (cls.isAssignableFrom(value.getClass())) {
                properties.put(name, value);
            } else {
                logger.warn(MessageFormat.format("The property value named {0} must be class {1}, and the value passed in is class {2}.", name, cls.getName(), value.getClass().getName()));
            }
        }
    }
}
