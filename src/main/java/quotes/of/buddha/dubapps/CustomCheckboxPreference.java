package quotes.of.buddha.dubapps;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A checkbox preference whose title wraps onto several lines instead of being cut to one.
 */
public class CustomCheckboxPreference extends CheckBoxPreference {

  /**
   * Constructor to create a checkbox preference in code
   *
   * @see CheckBoxPreference#CheckBoxPreference(Context)
   */
  public CustomCheckboxPreference(final Context context) {
    super(context);
  }

  /**
   * Constructor to inflate a checkbox preference from XML
   *
   * @see CheckBoxPreference#CheckBoxPreference(Context, AttributeSet, int, int)
   */
  public CustomCheckboxPreference(final Context context,
                                  final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Constructor to inflate a checkbox preference from XML
   *
   * @see CheckBoxPreference#CheckBoxPreference(Context, AttributeSet, int, int)
   */
  public CustomCheckboxPreference(final Context context,
                                  final AttributeSet attrs,
                                  final int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Constructor to inflate a checkbox preference from XML
   *
   * @see CheckBoxPreference#CheckBoxPreference(Context, AttributeSet, int, int)
   */
  @SuppressWarnings("unused")
  public CustomCheckboxPreference(final Context context,
                                  final AttributeSet attrs,
                                  final int defStyleAttr,
                                  final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final void onBindViewHolder(final PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);

    // Ensure the title header won't be truncated
    final TextView titleView = (TextView) holder.findViewById(android.R.id.title);
    // Layouts without an android.R.id.title view are left unchanged.
    if (titleView != null) {
      // Runs after super.onBindViewHolder so that this setting is applied last and lets long
      // titles wrap.
      titleView.setSingleLine(false);
    }
  }
}
