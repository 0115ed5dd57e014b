package app.alert.notification.lockscreen.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.alert.notification.lockscreen.R;

/**
 * Compound view showing a number and a text label, both taken from layout attributes and shown in
 * upper case.
 */
public class CustomShapeNum extends FrameLayout {
    private TextView numberView;
    private TextView textView;

    /**
     * This constructor does not inflate the layout, so numberView and textView stay null.
     */
    public CustomShapeNum(Context context) {
        super(context);
    }

    public CustomShapeNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public CustomShapeNum(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null)
        {

            // INFLATE THE VIEW GROUP WRAPPER
            layoutInflater.inflate(R.layout.custom_shape_number_styleos9, this);

            // VIEWS WITH NO SPECIAL MODIFICATION
            numberView = (TextView) findViewById(R.id.tv_custom_shape_number);
            textView = (TextView) findViewById(R.id.tv_custom_shape_text);

            // WE WANT TO EXTRACT ATTRIBUTE VALUES REFERENCES IN THE LAYOUT

            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomShapeNum, defStyle, 0);

            // The label (text) and the number must both be set in XML, because
            // toUpperCase is called on them without a null check.
            String text_text = typedArray
                    .getString(R.styleable.CustomShapeNum_text);
            String text_number = typedArray
                    .getString(R.styleable.CustomShapeNum_number);
            textView.setText(text_text.toUpperCase());
            numberView.setText(text_number.toUpperCase());
            typedArray.recycle();
            numberView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.number_pressed));

        }
    }


}
