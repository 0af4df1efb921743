/*
 * Shows a fixed list of deep-link routes in a RecyclerView so they can be launched or edited at
 * runtime. onCreate wires the list, a tap handler and a long-press handler into
 * DebugRoutesAdapter. A tap checks the address scheme and hands the address to RouteDispatcher. A
 * long press opens a dialog whose confirm button rewrites that item's address in place and
 * refreshes its row. Edits live only in this activity instance's in-memory list.
 */
package com.baidu.tzeditor.debug.business.router

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.debug.databinding.DebugActivityRouterBinding
import routing.RouteDispatcher

class DebugRouterListActivity : AppCompatActivity() {
    // Inflates the layout and sets it as content view on first access.
    private val binding: DebugActivityRouterBinding by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val inflatedBinding = DebugActivityRouterBinding.inflate(layoutInflater)
        setContentView(inflatedBinding.root)
        inflatedBinding
    }

    /**
     * The adapter is given this same list instance, so address edits made through the dialog show
     * up when a row is rebound. Entries are never added or removed, which keeps bound positions
     * valid.
     */
    private val routeItems = mutableListOf(
        DebugRouteItem(
            name = "跳转首页热点垂类tab",
            version = "v4.13.0",
            address = "ducut://hot?tab=tech"
        ),
        DebugRouteItem(
            name = "春节活动",
            version = "v4.12.0",
            address = "ducut://springFestival"
        ),
        DebugRouteItem(
            name = "停留在当前度加APP页面",
            version = "v4.6.5",
            address = "ducut://default?source=baidusearchbox"
        ),
        DebugRouteItem(
            name = "打开热点详情",
            version = "v4.6.5",
            address = "ducut://hotSpotDetail?hotId=2736753275781718534&t2tApp=hot_event_recommend&title=%E8%B5%B5%E9%9B%85%E8%8A%9D70%E5%B2%81%E7%94%9F%E6%97%A5%E7%85%A7&cateId=20&aigc_channel=hot_long_term_topic&hasMaterials=1"
        ),
        DebugRouteItem(
            name = "数字人",
            version = "v4.6",
            address = "ducut://digitalPerson"
        ),
        DebugRouteItem(
            name = "TTV",
            version = "v3.14",
            address = "ducut://ttv?isLogin=1",
        ),
        DebugRouteItem(
            name = "首页",
            version = "v3.4",
            address = "ducut://home"
        ),
        DebugRouteItem(
            name = "调起导入页（含活动ID）",
            version = "v1.4",
            address = "ducut://selectMedia?activityID=yunying-11"
        ),
        DebugRouteItem(
            name = "调起贴纸面板某tab",
            version = "v1.4",
            address = "ducut://selectMedia?activityID=yunying-11&subPage=sticker&pageIndex=2&classId=123"
        ),
        DebugRouteItem(
            name = "调起一键包装面板",
            version = "v1.5",
            address = "ducut://selectMedia?activityID=yunying-11&subPage=oneClick"
        ),
        DebugRouteItem(
            name = "调起端内H5页面",
            version = "v1.5",
            address = "ducut://openWebview?url=https://app.example/drive.html"
        ),
        DebugRouteItem(
            name = "调起素材库某tab",
            version = "v1.9",
            address = "ducut://selectMedia?defaultTab=2&defaultMaterialTab=3"
        ),
        DebugRouteItem(
            name = "调起「文字模板」面板, 支持定位到指定tab",
            version = "v1.10.0",
            address = "ducut://selectMedia?activityID=yunying-11&subPage=textTemplate&pageIndex=2"
        ),
        DebugRouteItem(
            name = "调起音乐库首页",
            version = "v1.9",
            address = "ducut://selectMedia?activityID=yunying-11&subPage=musicLibrary"
        ),
        DebugRouteItem(
            name = "调起「文字-花字tab」面板",
            version = "v1.10.0",
            address = "ducut://selectMedia?activityID=yunying-11&subPage=signature&pageIndex=2"
        ),
        DebugRouteItem(
            name = "调起「音效」面板",
            version = "v1.10.0",
            address = "ducut://selectMedia?activityID=yunying-11&subPage=musicEffect&pageIndex=2"
        ),
        DebugRouteItem(
            name = "视频投稿至好看or百家号",
            version = "v1.10.0",
            address = "ducut://publishMedia?platform=haokan"
        ),
    )

    /**
     * Called from the dialog's confirm button. It stores whatever the user typed, including an
     * empty string, as the new address.
     */
    private fun onModifyConfirmed(
        input: EditText,
        route: DebugRouteItem,
        position: Int,
        di: DialogInterface,
        which: Int,
    ) {
        val routeUrl = input.text.toString()
        route.address = routeUrl
        // The adapter does not observe the list, so without this call the row keeps showing the
        // old address until it happens to be rebound.
        binding.recyclerView.adapter?.notifyItemChanged(position)
    }

    /**
     * Dismissing through cancel leaves the route's address unchanged.
     */
    private fun onModifyCancelled(di: DialogInterface, which: Int) = di.cancel()

    private fun onRouteItemClick(routeItem: DebugRouteItem) {
        when {
            // An empty address, for example after confirming an empty dialog, gets the same toast
            // as an unsupported scheme.
            routeItem.address.isNullOrEmpty() ->
                ToastUtils.showText("路由不符合规范")
            routeItem.address.startsWith("ducut://")
                    || routeItem.address.startsWith("http://")
                    || routeItem.address.startsWith("https://") ->
                RouteDispatcher.instance.dispatch(routeItem.address)
            else -> ToastUtils.showText("路由不符合规范")
        }
    }

    /**
     * Long-press handler. The position comes from the adapter's bind and is used later to refresh
     * only that row.
     */
    private fun showModifyDialog(routeItem: DebugRouteItem, position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("修改路由地址")

        val input = EditText(this)
        // Pre-fills the field with the current address so small edits don't require retyping.
        input.setText(routeItem.address)
        builder.setView(input)

        builder.setPositiveButton("确认") { di, which ->
            onModifyConfirmed(input, routeItem, position, di, which)
        }
        builder.setNegativeButton("取消") { di, which ->
            onModifyCancelled(di, which)
        }
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first access to binding happens here, so the lazy block sets the content view before
        // the toolbar is installed as the action bar.
        setSupportActionBar(binding.toolbar)
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@DebugRouterListActivity)
            // Method references pass this activity's handlers. The adapter calls them with the
            // tapped item, and also with its position for long presses.
            adapter = DebugRoutesAdapter(
                routeItems,
                ::onRouteItemClick,
                ::showModifyDialog
            )
            addItemDecoration(DividerItemDecoration(baseContext, DividerItemDecoration.VERTICAL))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the action bar's up button, and it closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
