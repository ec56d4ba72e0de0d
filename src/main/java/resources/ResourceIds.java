/*
 * Holds three integer resource ids as public static fields.
 */
package resources;

/**
 * Resource id constants.
 */
public final class ResourceIds {

	public static int firstResourceId = 2131099813;
	public static int secondResourceId = 2131099814;
	public static int thirdResourceId = 2131099815;
}
