// Stand-in for Material Components' corner treatment: a type only, as MaterialCardViewHelper tests it with instanceof.
package shape;

public abstract class CornerStyle {
}
