/*
 * Robolectric tests of two settings screens opened from MainActivity's menu: depuisLeMenu clicks a
 * menu item and returns the intent MainActivity started, and each screen is built from that intent
 * as the app would build it. The asserts then read two SharedPreferences files. params_perso.xml
 * holds the settings and personal data, and prefs.xml holds the session name "seance". Seeding
 * "seance" before each test shows that saving one screen leaves the other file's values as they
 * were.
 */
package com.Evdaza.user.appli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * setup() takes MainActivity through create, start and resume, so its options menu exists
     * before the shadow clicks the item.
     */
    private static Intent depuisLeMenu(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    private static SharedPreferences params() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
    }

    @Test
    public void aClickOnTheSettingsScreenSavesTheWholeScreen() {
        prefs().edit().putString("seance", "pyramide").commit();
        preferences reglages = Robolectric.buildActivity(preferences.class, depuisLeMenu(R.id.item1)).setup().get();
        reglages.findViewById(R.id.sel_capt_inde).performClick();
        reglages.findViewById(R.id.checkBox3).performClick();
        reglages.findViewById(R.id.prio_puiss).performClick();
        reglages.findViewById(R.id.Button_oui).performClick();

        SharedPreferences params = params();
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails instead of passing on its default.
        assertTrue(params.getBoolean("capteurs_independants", false));
        assertFalse(params.getBoolean("capteur_powertape", true));
        assertFalse(params.getBoolean("vue_speed", true));
        assertTrue(params.getBoolean("vue_heart", false));
        assertTrue(params.getBoolean("prio_power", false));
        assertFalse(params.getBoolean("prio_heart", true));
        assertTrue(params.getBoolean("sono", false));
        assertEquals("pyramide", prefs().getString("seance", null)); // what idem opens again

        // Built with no intent, so the checked radio button can only come from what Button_oui
        // saved.
        preferences rouvert = Robolectric.buildActivity(preferences.class).setup().get();
        assertTrue(((android.widget.RadioButton) rouvert.findViewById(R.id.sel_capt_inde)).isChecked());
    }

    @Test
    public void personalDataShowTheSavedValuesAndSaveEveryChange() {
        // pma is stored before the screen opens, so the picker's 300 proves the screen reads saved
        // values.
        params().edit().putInt("pma", 300).commit();
        prefs().edit().putString("seance", "pyramide").commit();
        preferences_bio bio = Robolectric.buildActivity(preferences_bio.class, depuisLeMenu(R.id.item2)).setup().get();
        NumberPicker pma = bio.findViewById(R.id.numberPicker4);
        NumberPicker fcmax = bio.findViewById(R.id.numberPicker3);
        assertEquals(300, pma.getValue());
        // No fcmax is stored, so 180 is the value the screen shows when nothing is saved.
        assertEquals(180, fcmax.getValue());

        // NumberPicker.setValue does not fire the listener, so the listener the screen registered
        // is called directly with old value 180 and new value 190.
        shadowOf(fcmax).getOnValueChangeListener().onValueChange(fcmax, 180, 190);
        assertEquals(190, params().getInt("fcmax", 0));
        // pma and seance are unchanged, so saving one value does not clear the others.
        assertEquals(300, params().getInt("pma", 0));
        assertEquals("pyramide", prefs().getString("seance", null));
    }
}
