/*
 * Holds a replaceable stream serializer reference that starts as the given bytes serializer.
 */
package app.analytics;

public final class ObjectHolder<ObjectType>
{
	public StreamSerializer<ObjectType> reference;

	public ObjectHolder(BytesSerializer serializer)
	{
		this.reference = serializer;
	}
}
