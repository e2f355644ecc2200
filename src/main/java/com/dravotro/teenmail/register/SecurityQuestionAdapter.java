/*
 * Supplies the fixed list of security questions to the wheel in DkmailRegister, inflating
 * country_layout for each row and putting the question text in its country_name view. The wheel
 * shows getItemText, while getItem(int) returns the same string for copying into the question
 * field.
 */
package com.dravotro.teenmail.register;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravotro.teenmail.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SecurityQuestionAdapter extends AbstractWheelTextAdapter {

    // Security questions
    private String questions[] = new String[] { "Người yêu bạn tên gì?",
            "Mẹ của bạn tên gì?",
            "Bài hát nào bạn yêu thích nhất?",
            "Ai là người đầu tiên làm trái tim bạn rung động" };

    /**
     * Constructor
     */
    public SecurityQuestionAdapter(Context context) {
        super(context, R.layout.country_layout, NO_RESOURCE);

        setItemTextResource(R.id.country_name);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return super.getItem(index, convertView, parent);
    }

    @Override
    public int getItemsCount() {
        // This count sets the wheel's range, so the cities array in DkmailRegister needs at least
        // this many rows.
        return questions.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return questions[index];
    }
    
    public String getItem(int index) {
    	return questions[index];
    }

}
