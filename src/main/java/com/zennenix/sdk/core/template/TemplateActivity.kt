/*
 * Hosts a TemplateFragment in the activity's content area, passing the position extra, or 0 when
 * it is absent.
 */
package com.zennenix.sdk.core.template

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** Shows the template of the `notification` extra that `position` names. */
class TemplateActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore, the fragment manager re-adds the saved fragment, so adding here too
        // would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, TemplateFragment.newInstance(intent.getIntExtra("position", 0)))
                    .commit()
        }
    }
}
