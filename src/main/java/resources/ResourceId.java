package resources;

/**
 * Resource id constant.
 */
public final class ResourceId {

	/**
	 * This is not final, so reads go through the field instead of being inlined as a constant.
	 */
	public static int resourceId = 2130904064;
}
