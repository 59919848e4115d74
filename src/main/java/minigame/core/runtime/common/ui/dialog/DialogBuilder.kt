package minigame.core.runtime.common.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.util.TypedValue
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.tencent.qqmini.minigame.R

/**
 * 双按钮文本弹窗
 */
object DialogBuilder {

    /**
     * 按钮点击不会自动关闭弹窗，由监听器决定。
     *
     * @param widthDp 弹窗宽度（dp）
     */
    fun createDialog(
        activity: Activity,
        widthDp: Int,
        title: String,
        text: String,
        leftTextRes: Int,
        rightTextRes: Int,
        rightListener: DialogInterface.OnClickListener,
        leftListener: DialogInterface.OnClickListener
    ): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.mini_sdk_agreement_dialog)
        // The layout must contain all four views; if one is missing, the code throws here.
        dialog.findViewById<TextView>(R.id.dialogTitle)!!.text = title
        dialog.findViewById<TextView>(R.id.dialogText)!!.text = text
        val left = dialog.findViewById<Button>(R.id.dialogLeftBtn)!!
        left.setText(leftTextRes)
        // Left reports BUTTON_NEGATIVE and right reports BUTTON_POSITIVE. Mind the parameter
        // order: rightListener comes before leftListener.
        left.setOnClickListener { leftListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE) }
        val right = dialog.findViewById<Button>(R.id.dialogRightBtn)!!
        right.setText(rightTextRes)
        right.setOnClickListener { rightListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE) }
        // Example: 300 dp at density 2.0 gives 600 px, and toInt drops any fraction.
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, widthDp.toFloat(), activity.resources.displayMetrics
        )
        // Only the width is fixed; the height wraps the content.
        dialog.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }
}
