// Stand-in for Material Components' rounded corner treatment: a type only.
package shape;

public class RoundCorner extends CornerStyle {
}
