/*
 * A RadioButton whose toggle, which a click triggers, unchecks it when it is already checked. In a
 * RadioGroup it clears the whole group, so the group's checked id becomes -1.
 */
package com.fenvario.www.bxhelper.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 再次点击可取消选中的RadioButton
 */
public class ToggleRadioButton extends AppCompatRadioButton {

    public ToggleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        if (isChecked() && getParent() instanceof RadioGroup) {
            ((RadioGroup) getParent()).clearCheck();
        } else {
            // Flips the state when unchecked or outside a RadioGroup. A checked one then becomes
            // unchecked, which a plain RadioButton never does on click.
            setChecked(!isChecked());
        }
    }
}
