/*
 * Producer that loads a page in one of two ways chosen by mode. Mode 0 treats target as a
 * ValueHolder whose value is a Transformer and calls it with page (boxed to Integer). Any other
 * mode treats target as an OnboardingActivity. Both branches return EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.OnboardingActivity;

public final class PageLoadSupplier implements Producer {
    public final Object target;
    public final int page;
    public final int mode;

    public PageLoadSupplier(Object target, int page, int mode) {
        this.mode = mode;
        this.target = target;
        this.page = page;
    }

    @Override
    public final Object compute() {
        EmptyResult emptyResult = EmptyResult.instance;
        switch (mode) {
            case 0: {
                Object loadPage = ((ValueHolder) target).value;
                if (loadPage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadPage");
                }
                ((Transformer) loadPage).transform(page);
                return emptyResult;
            }
            // step is set before render so the redraw shows the chosen page; a mismatched target
            // type fails at the cast.
            default:
                ((OnboardingActivity) target).step = page;
                ((OnboardingActivity) target).render();
                return emptyResult;
        }
    }
}
