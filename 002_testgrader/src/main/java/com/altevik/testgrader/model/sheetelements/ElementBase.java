/*
 * Stores the display name given by a subclass and returns it from getName; the other
 * SheetElementType methods are left to subclasses.
 */
package com.altevik.testgrader.model.sheetelements;

/**
 * Implementation helper.
 */
public abstract class ElementBase implements SheetElementType
{
    private final String name;

    protected ElementBase(
        final String theELementname)
    {
        super();
        this.name = theELementname;
    }

    @Override
    public final String getName()
    {
        return this.name;
    }
}
