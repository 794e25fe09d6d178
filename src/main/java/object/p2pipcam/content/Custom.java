package object.p2pipcam.content;

/**
 * DID prefixes (lower case, compared with did.toLowerCase().startsWith) and the service string
 * the P2P library takes for each; the service strings are opaque parameters of the library.
 */
public class Custom {
	public static final String vsta = "vsta";
	public static final String elso = "elso";
	public static final String vste = "vste";
	public static final String vstd = "vstd";
	public static final String vstf = "vstf";
	public static final String vstg = "vstg";

	public static final String vstaservice = "service-vsta";
	public static final String elsoservice = "service-elso";
	public static final String vsteservice = "service-vste";
	public static final String vstdservice = "service-vstd";
	public static final String vstfservice = "service-vstf";
	public static final String vstgservice = "service-vstg";
}
