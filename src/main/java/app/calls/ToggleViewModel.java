/*
 * A ViewModel holding three flags for advanced view, loading and saving state; the shown code only
 * sets them and never reads them.
 */
package app.calls;

import androidx.lifecycle.ViewModel;

public class ToggleViewModel extends ViewModel {

    private boolean showAdvanced;
    private boolean loading;
    private boolean saving;

    public void setShowAdvanced(boolean showAdvanced) {
        this.showAdvanced = showAdvanced;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }
}
