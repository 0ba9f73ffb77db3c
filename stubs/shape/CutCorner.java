// Stand-in for Material Components' cut corner treatment: a type only.
package shape;

public class CutCorner extends CornerStyle {
}
