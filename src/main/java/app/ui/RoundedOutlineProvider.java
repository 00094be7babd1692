/*
 * Supplies a view outline with a square top edge and two bottom corners rounded by quadratic
 * curves, which Android can use for clipping or shadowing.
 */
package app.ui;

public final  class RoundedOutlineProvider extends android.view.ViewOutlineProvider {
    /**
     * Requested corner radius; getOutline caps it on each call.
     */
    public final float radius;

    public RoundedOutlineProvider(float f) {
        this.radius = f;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(android.view.View view, android.graphics.Outline outline) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(outline, "outline");
        float width = view.getWidth();
        float height = view.getHeight();
        // A view that is not yet laid out has zero size, and returning here leaves the outline
        // unset.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Caps the radius at half the shorter side so the curves cannot overlap: for 100×40 with
        // radius 30, the cap is 20 and 20 is used.
        float cornerRadius = Math.min(width, height) / 2.0f;
        if (!(this.radius > cornerRadius)) {
            cornerRadius = this.radius;
        }
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(0.0f, 0.0f);
        path.lineTo(width, 0.0f);
        path.lineTo(width, height - cornerRadius);
        path.quadTo(width, height, width - cornerRadius, height);
        path.lineTo(cornerRadius, height);
        path.quadTo(0.0f, height, 0.0f, height - cornerRadius);
        path.close();
        outline.setConvexPath(path);
    }
}
