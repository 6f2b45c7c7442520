/*
 * Presents one project attribute as an Attribute by holding the latest server-side transferable
 * and routing every change through the service's attribute provider. Each getter first reloads the
 * transferable by id from the provider. Each setter checks rights, sends the change to the
 * provider, replaces the held transferable with the one returned, and then fires a property change
 * event through the service. When the provider returns null on a reload or an update, the adapter
 * asks the provider to remove it and keeps its previous transferable. BaseType tells getValue
 * which transferable subtype to cast to.
 */
package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.project.server.api.DoubleAttributeTransferable;
import com.obbebex.ite.project.server.api.LongAttributeTransferable;
import com.obbebex.ite.project.server.api.ProjectAttribute;
import com.obbebex.ite.project.server.api.StringAttributeTransferable;

/**
 * This is an adapter for the attributes. It wraps an attribute transferable and delegates changes to the
 * attribute provider of the project service.
 */
public class AttributeAdapter implements Attribute {

    private final ProjectServiceImpl service;
    private final Project project;
    /**
     * Replaced only by updateTransferable, which skips null, and the constructor rejects null, so
     * this field is never null.
     */
    private ProjectAttribute transferable;

    /**
     * Describes the simple value types the attribute transferables are mapped to.
     */
    public enum BaseType {

        STRING,
        LONG,
        DOUBLE;

        /**
         * Maps from the external Type to the internal BaseType.
         * @param parentType  The external Type.
         * @return The internal Type.
         */
        public static BaseType getBaseType(final Type parentType) {
            if (parentType == null) {

                throw new NullPointerException();
            }

            // For example, URL maps to STRING and DATE maps to LONG, so a date value is read from
            // a LongAttributeTransferable. Any Type constant not listed here reaches the default
            // and throws.
            switch (parentType) {

                case STRING:
                case URL:
                    return STRING;
                case NUMBER:
                case DATE:
                    return LONG;
                case FLOAT:
                    return DOUBLE;
                default:
                    throw new RuntimeException("Unknown Attribute Type: " + parentType);
            }
        }
    }

    protected AttributeAdapter(final Project project, final ProjectAttribute transferable,
                               final ProjectServiceImpl service) {
        if (project == null) {

            throw new IllegalArgumentException("Argument project is null.");
        }
        if (transferable == null) {

            throw new IllegalArgumentException("Argument transferable is null.");
        }

        if (service == null) {

            throw new IllegalArgumentException("Argument service is null.");
        }

        this.project = project;
        this.transferable = transferable;
        this.service = service;
    }

    @Override
    public void delete() throws MissingRightException {

        // Rights are checked before the provider is looked up, so a MissingRightException leaves
        // the provider untouched.
        checkRights();

        final AttributeProvider provider = getProvider();

        provider.deleteAttribute(this);
    }

    @Override
    public String getDescription() {
        checkReload();
        return transferable.getDescription();
    }

    @Override
    public long getFlags() {
        checkReload();
        return transferable.getFlags();
    }

    @Override
    public String getName() {

        checkReload();
        return transferable.getName();
    }

    @Override
    public Type getType() {

        checkReload();
        // The transferable stores its type as a name, and Type.valueOf throws
        // IllegalArgumentException for a name with no matching constant.
        return Type.valueOf(transferable.getType());
    }

    @Override
    public Object getValue() {

        checkReload();

        // Each further getType call runs checkReload again, so every branch test below fetches the
        // attribute from the provider once more. The casts expect the provider to return the
        // subtype that matches the base type.
        final Type type = getType();

        if ( BaseType.getBaseType(getType()) == BaseType.DOUBLE) {

            return type.getValue(((DoubleAttributeTransferable) transferable).getValue());
        }

        if ( BaseType.getBaseType(getType()) == BaseType.LONG) {

            return type.getValue(((LongAttributeTransferable) transferable).getValue());
        }

        if ( BaseType.getBaseType(getType()) == BaseType.STRING) {

            return type.getValue(((StringAttributeTransferable) transferable).getValue());
        }

        return null;
    }

    @Override
    public void setDescription(final String description) throws MissingRightException {

        checkRights();

        final AttributeProvider provider = getProvider();

        // The event is fired only after the provider call returns, so a provider exception fires
        // no event. The event carries the requested value, not the value read back.
        updateTransferable(provider.updateDescription(this, description));

        service.fireEvent(EventFactory.createPropertyChangeEvent(this, "description", description));
    }

    @Override
    public void setFlags(final long flags) throws MissingRightException {

        checkRights();

        final AttributeProvider provider = getProvider();

        updateTransferable(provider.updateFlags(this, flags));

        // The primitive flags are boxed to a Long for the event.
        service.fireEvent(EventFactory.createPropertyChangeEvent(this, "flags", flags));
    }

    @Override
    public void setName(final String name) throws MissingRightException {

        checkRights();

        final AttributeProvider provider = getProvider();

        updateTransferable(provider.updateName(this, name));

        service.fireEvent(EventFactory.createPropertyChangeEvent(this, "name", name));
    }

    private AttributeProvider getProvider() {
        return service.getAttributeProvider();
    }

    @Override
    public void setValue(final Object value) throws MissingRightException {

        checkRights();

        final AttributeProvider provider = getProvider();

        updateTransferable(provider.updateValue(this, value));

        service.fireEvent(EventFactory.createPropertyChangeEvent(this, "value", value));
    }

    private void checkRights() throws MissingRightException {

        service.checkRights();
    }

    private void checkReload() {

        // The id comes from the held transferable, which a null reload does not replace, so the id
        // stays the same for the adapter's lifetime.
        final long id = getId();

        updateTransferable(getProvider().getAttribute(this, id));
    }

    protected long getId() {

        return transferable.getId();
    }

    /**
     * A null result means the provider no longer has the attribute, so the adapter is dropped
     * through the provider and the old data stays in place.
     */
    protected void updateTransferable(final ProjectAttribute transferable) {

        if (transferable != null) {

            this.transferable = transferable;
        } else {

            getProvider().removeAttribute(this);
        }
    }

    protected Project getProject() {
        return project;
    }
}
