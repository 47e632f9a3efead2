/*
 * Shows the promotion screen with up navigation and two buttons, one leading to
 * AppUtils.openPlayStore and the other to AppUtils.openOwnPlayStore. Both buttons go through
 * companion helpers that first show a short thanks toast, so the toast appears before the store
 * call runs.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity
import com.jalbenor.f.tom.DartsBee.R

class ProPromoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableUpNavigation()
        setContentView(R.layout.activity_pro_promo)
        findViewById<View>(R.id.proPromo_openPlayStore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openPlayStore(this@ProPromoActivity)
            }
        })
        findViewById<View>(R.id.proPromo_rateDartBee).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rateApp(this@ProPromoActivity)
            }
        })
    }

    companion object {
        /**
         * Uses the activity both as the toast context and as the argument AppUtils needs.
         */
        fun openPlayStore(activity: ProPromoActivity) {
            Toast.makeText(activity, "Thanks!", Toast.LENGTH_SHORT).show()
            AppUtils.openPlayStore(activity)
        }

        /**
         * Same as openPlayStore, except that it calls AppUtils.openOwnPlayStore.
         */
        fun rateApp(activity: ProPromoActivity) {
            Toast.makeText(activity, "Thanks!", Toast.LENGTH_SHORT).show()
            AppUtils.openOwnPlayStore(activity)
        }
    }
}
