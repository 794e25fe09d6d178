package object.p2pipcam.bean;

/**
 * A date as the live view shows it; PlayActivity only declares a field of this type.
 */
public class DateBean {
}
