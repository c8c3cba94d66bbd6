/*
 * Settings panel for this game that keeps all of SettingsPanel's behaviour and adds no preview.
 */
package velravan.alexey.running_princess_multy_dress;

import app.menu.SettingsPanel;

public class GameSettingsPanel extends SettingsPanel {
    /**
     * This is called from openSettings after the volume and version rows. It adds no view.
     */
    public void addPreview() {
    }
}
