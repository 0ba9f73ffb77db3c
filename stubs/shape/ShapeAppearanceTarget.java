// Stand-in for Material Components' Shapeable interface: only what ButtonBackground calls.
package shape;

public interface ShapeAppearanceTarget {
    void setShapeAppearanceModel(ShapeModel model);
}
