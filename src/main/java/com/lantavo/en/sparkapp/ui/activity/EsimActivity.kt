/*
 * Watches the result of an eSIM subscription download and, when the system reports a resolvable
 * error, starts the resolution flow. onCreate gets the EuiccManager on API 28 and later and wires
 * the layout button. onStart registers two receivers guarded by a permission, and onStop removes
 * them, so results arrive only while the activity is started. downloadReceiver handles the
 * download action: success is logged, and a resolvable error goes to EuiccHelper.startResolution
 * with a PendingIntent that broadcasts the resolution action back into this package, where
 * resolutionReceiver logs the result codes and extras.
 */
package com.lantavo.en.sparkapp.ui.activity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.telephony.euicc.EuiccManager
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.lantavo.en.sparkapp.R
import app.authcode.EuiccHelper
import ui.listeners.ClickListener

class EsimActivity : AppCompatActivity() {

    /**
     * Stays null below API 28 and until onCreate runs, in which case the resolution step is
     * skipped.
     */
    @JvmField
    var euiccManager: EuiccManager? = null
    /**
     * The parts are a format version, an SM-DP+ address and a matching ID, joined by '$'. The
     * backslashes keep Kotlin from reading '$' as a string template.
     */
    @JvmField
    val activationCode =
        "1\$prod.smdp-plus.rsp.goog\$ACTIVATION-CODE-PLACEHOLDER" // 生产环境的激活码格式示例
    private val DOWNLOAD_ACTION = "download_subscription"
    @JvmField
    val downloadAction = DOWNLOAD_ACTION
    private val RESOLUTION_ACTION = "start_resolution_action"
    private val BROADCAST_PERMISSION = "com.your.company.lpa.permission.BROADCAST"

    /**
     * 监听下载 Profile状态
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // resultCode is the receiver's current result code, which the sender of the broadcast
            // supplies.
            Log.i("bxj", "resultCode: $resultCode ")
            if (DOWNLOAD_ACTION != intent?.action) {
                return
            }

            when (resultCode) {
                EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK -> {
                    // 处理安装成功
                    Log.i("bxj", "成功安装 eSIM")
                }

                // The original intent is passed on below because it carries the data the
                // resolution step needs.
                EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR -> {
                    val resolutionIntent = Intent(RESOLUTION_ACTION)
                    // Naming this package makes the broadcast explicit, so it reaches
                    // resolutionReceiver through its RESOLUTION_ACTION filter.
                    resolutionIntent.setPackage(packageName)
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across
                    // retries. FLAG_MUTABLE lets the system add its result extras to the callback.
                    val callbackIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        resolutionIntent,
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Any exception from starting the resolution is logged and swallowed, so
                    // onReceive does not crash.
                    try {
                        euiccManager?.let {
                            EuiccHelper.startResolution(it, this@EsimActivity, intent, callbackIntent)
                        }
                    } catch (e: Exception) {
                        Log.i("bxj", "Exception:" + e.message)
                    }
                }
            }
        }
    }

    /**
     * 监听解决后的 Profile 安装状态
     */
    private val resolutionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || RESOLUTION_ACTION != intent.action) {
                return
            }

            // An absent extra reads as ZERO_CODE, so a logged 0 can mean either a real 0 or a
            // missing extra.
            val errorCode = intent.getIntExtra(
                EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_ERROR_CODE,
                ZERO_CODE
            )
            val operationCode = intent.getIntExtra(
                EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_OPERATION_CODE,
                ZERO_CODE
            )
            val detailedCode = intent.getIntExtra(
                EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE,
                ZERO_CODE
            )
            val smdxSubjectCode = intent.getIntExtra(
                EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_SUBJECT_CODE,
                ZERO_CODE
            )
            val smdxReasonCode = intent.getIntExtra(
                EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_REASON_CODE,
                ZERO_CODE
            )

            Log.e("bxj", "结果代码：" + resultCode + ",错误代码：" + errorCode + " ")
            Log.e("bxj", "操作代码：" + operationCode + ",详细代码：" + detailedCode + " ")
            Log.e("bxj", "主题代码：" + smdxSubjectCode + ",原因代码：" + smdxReasonCode + " ")
            // Success is judged only by the broadcast's resultCode, not by the extras read above.
            if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
                // 处理安装成功
                Log.e("bxj", "eSIM 安装成功")
            } else {
                // 处理安装失败
                Log.e("bxj", "安装失败eSIM")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_esim_layout)
        // EuiccManager and EUICC_SERVICE exist only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            euiccManager = getSystemService(Context.EUICC_SERVICE) as EuiccManager
        }
        findViewById<Button>(R.id.btn_esim)?.setOnClickListener(ClickListener(4, this))

    }

    override fun onStart() {
        super.onStart()
        // From API 33 the overload takes an export flag. RECEIVER_EXPORTED accepts broadcasts from
        // other apps, but only from senders holding BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val downloadFilter = IntentFilter(DOWNLOAD_ACTION)
            registerReceiver(downloadReceiver, downloadFilter, BROADCAST_PERMISSION, null, RECEIVER_EXPORTED)
            val resolutionFilter = IntentFilter(RESOLUTION_ACTION)
            registerReceiver(resolutionReceiver, resolutionFilter, BROADCAST_PERMISSION, null, RECEIVER_EXPORTED)
        } else {
            val downloadFilter = IntentFilter(DOWNLOAD_ACTION)
            registerReceiver(downloadReceiver, downloadFilter, BROADCAST_PERMISSION, null)
            val resolutionFilter = IntentFilter(RESOLUTION_ACTION)
            registerReceiver(resolutionReceiver, resolutionFilter, BROADCAST_PERMISSION, null)
        }
    }

    override fun onStop() {
        super.onStop()

        // Undoes both registrations from onStart, keeping the two calls paired.
        unregisterReceiver(downloadReceiver)
        unregisterReceiver(resolutionReceiver)
        // 取消注册广播接收器
    }

    companion object {
        /**
         * Default for every extra that resolutionReceiver reads.
         */
        const val ZERO_CODE = 0
    }
}
