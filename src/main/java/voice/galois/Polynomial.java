package voice.galois;

/**
 * <p>Represents a polynomial whose coefficients are elements of a
 * GF. Instances of this class are immutable.</p>
 */
final class Polynomial {

 private final GaloisField gf;
 /**
  * Ordered from the highest degree down: index 0 is the leading coefficient and the last index is
  * the constant term.
  */
 private final int coefficients[];

 /**
  * @param gf GF the field for coefficients
  * @param coefficients coefficients as ints representing elements of
  * GF
  */
 Polynomial(GaloisField gf, int[] coefficients) {
   this.gf = gf;
   this.coefficients = coefficients;
 }

 @Override
 public final String toString() {
   StringBuilder sb = new StringBuilder(8 * (coefficients.length - 1));
   for (int degree = coefficients.length - 1; degree >= 0; degree--) {
     int coefficient = coefficients[coefficients.length - 1 - degree];
     if (coefficient != 0) {
       if (coefficient < 0) {
         sb.append(" - ");
         coefficient = -coefficient;
       } else {
         if (sb.length() > 0) {
           sb.append(" + ");
         }
       }
       // A coefficient of 1 is printed only for the constant term; elsewhere the power of x stands
       // alone. Other coefficients print as powers of a through the field log, so log 0 prints
       // "1".
       if (degree == 0 || coefficient != 1) {
         int alphaPower = gf.log(coefficient);
         if (alphaPower == 0) {
           sb.append('1');
         } else if (alphaPower == 1) {
           sb.append('a');
         } else {
           sb.append("a^");
           sb.append(alphaPower);
         }
       }
       if (degree != 0) {
         if (degree == 1) {
           sb.append('x');
         } else {
           sb.append("x^");
           sb.append(degree);
         }
       }
     }
   }
   return sb.toString();
 }
}
