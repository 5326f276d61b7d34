/**
 * Marker interface with no members, used only as a type.
 */
public abstract interface Marker 
{
}
