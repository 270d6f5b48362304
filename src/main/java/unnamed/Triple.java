package unnamed;

/**
 * A Triple is an immutable sequence of three ByteBlock values.
 */
public class Triple implements Tuple
{
	/**
	 * There are no setters. The fields keep the references passed in.
	 */
	private ByteBlock first, second, third;
	
	/**
	 * Construct a Triple of three fields.
	 */
	public Triple(ByteBlock first, ByteBlock second, ByteBlock third)
	{
		this.third=third;
		this.first=first;
		this.second=second;
	}
	
	public ByteBlock first()
	{
		return first;
	}
	
	public ByteBlock second()
	{
		return second;
	}
	
	public ByteBlock third()
	{
		return third;
	}
	
	/**
	 * Two triples are equal iff their components are equal as ByteBlock objects.
	 */
	public boolean equals(Object o)
	{
		// A null or non-Triple argument gives false. A null component throws here and in hashCode.
		if(!(o instanceof Triple))
			return false;
		Triple other=(Triple) o;
		return other.first().equals(this.first) &&
			other.second().equals(this.second) && 
			other.third().equals(this.third);
	}
	
	/**
	 * The hash of a triple is the XOR of the hash of its components.
	 */
	public int hashCode()
	{
		// XOR ignores order, so swapped components hash alike. If first equals second, they cancel
		// and the hash is third's.
		return first().hashCode()^second().hashCode()^third().hashCode();
	}
	
} // Triple
