/*
 * Redraws a section's content area on demand: compute marks the section as selected on the
 * activity, empties the container and refills it, and returns EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final  class SectionRenderer implements Producer {
    /**
     * 0 renders the section as cards; every other value renders it as rows.
     */
    public final int mode;
    public final android.widget.LinearLayout container;
    public final MainActivity activity;
    public final org.json.JSONObject section;

    public SectionRenderer(MainActivity activity, org.json.JSONObject section, android.widget.LinearLayout container, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.section = section;
        this.container = container;
    }

    @Override
    public final Object compute() {
        switch (this.mode) {
            case 0:
                this.activity.selectSection(this.section);
                // Clearing first keeps views from the previously shown section out of the freshly
                // rendered content.
                this.container.removeAllViews();
                this.activity.renderSectionCards(this.container, this.section);
                return EmptyResult.instance;
            default:
                this.activity.selectSection(this.section);
                this.container.removeAllViews();
                this.activity.renderSectionRows(this.container, this.section);
                return EmptyResult.instance;
        }
    }
}
