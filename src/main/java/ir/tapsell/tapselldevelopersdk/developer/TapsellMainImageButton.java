/*
 * An ImageButton that sets its own image from the drawable named "mainicondark", looked up by name
 * through ResourceHelper. When clicked, it opens FirstPage using the context given to its
 * constructor. The two-argument constructor is the one Android calls when inflating the view from
 * layout XML.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class TapsellMainImageButton extends ImageButton implements NoProguard {

	public TapsellMainImageButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(ResourceHelper.getResourceId(context,"drawable","mainicondark"));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent firstPageIntent = new Intent(context, FirstPage.class);

				context.startActivity(firstPageIntent);
			}
		});
	}
}
