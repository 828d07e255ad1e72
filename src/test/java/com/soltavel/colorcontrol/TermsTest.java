/*
 * Checks the terms screen: the continue button follows the agree box on every tick and untick, and
 * pressing it with the box ticked stores TERMS_AGREED in the ColorControl preferences and finishes
 * the screen.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;

import com.soltavel.colorcontrol.tutorial.TermsAndConditions;

import org.junit.Test;

/** The terms screen. */
public class TermsTest extends AppHost {

    @Test
    public void continueIsEnabledOnlyWithTheBoxTickedAndSavesTheAgreement() {
        TermsAndConditions terms = start(TermsAndConditions.class);
        Button continueButton = terms.findViewById(R.id.continueButton);
        CheckBox agree = terms.findViewById(R.id.agreeCheckBox);

        assertFalse(continueButton.isEnabled());
        agree.performClick();
        assertTrue(continueButton.isEnabled());
        agree.performClick();
        assertFalse(continueButton.isEnabled());

        // The box is ticked again first, since the button stays disabled while the box is clear.
        agree.performClick();
        continueButton.performClick();
        assertTrue(context.getSharedPreferences("ColorControl", 0).getBoolean("TERMS_AGREED", false));
        assertTrue(terms.isFinishing());
    }
}
