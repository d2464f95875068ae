/*
 * Feeds a list of ServerData into a list view, showing each server's name with an icon chosen from
 * that name. getView inflates servers_item rows only when no recycled row is offered, keeping the
 * row's two views in an ItemHolder stored as the row tag so reuse skips findViewById. The icon
 * comes from an ordered chain of lowercase substring tests on the name, where the first match
 * wins, and a name with no match gets the launcher icon.
 */
package com.norrora.v2ray.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.norrora.v2ray.R
import java.util.Locale

/**
 * dataSource is a var: getCount and getView read it on every call, so a newly assigned list shows
 * once the list view asks again for its rows.
 */
class ServerAdapter(val context: Context, var dataSource: List<ServerData>) : BaseAdapter() {
    /**
     * Looks up the row's name and image views once; the !! throws if the row is null or lacks
     * either id.
     */
    class ItemHolder(row: View?) {
        val serverName: TextView = row?.findViewById<TextView>(R.id.tvServerName)!!
        val img: ImageView = row?.findViewById<ImageView>(R.id.pImages)!!
    }
    /**
     * Obtained once from the context and reused for every inflated row.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    /**
     * Returns the ServerData at that position; an index outside dataSource throws.
     */
    override fun getItem(position: Int): Any? {
        return dataSource[position]
    }

    /**
     * The position doubles as the id, so an item's id changes whenever the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ItemHolder
        // A null convertView means nothing can be recycled; inflating with attachToRoot false lets
        // the list view add the row itself while parent still supplies layout parameters.
        if (convertView == null) {
            // inflate the layout
            view = inflater.inflate(R.layout.servers_item, parent, false)
            // well set up the ViewHolder
            viewHolder = ItemHolder(view)
            // store the holder with the view.
            view.tag = viewHolder
        } else {
            view = convertView
            // Recycled rows were built by this method, so their tag holds an ItemHolder.
            viewHolder = view.tag as ItemHolder
        }
        // Every field is set again on each call because a recycled row still shows the previous
        // item's name and icon.
        viewHolder.serverName.text = dataSource[position].name
        // Each test lowercases the name with the default locale, so "ETISALAT" and "Etisalat" both
        // hit the etisalat test; the first true branch wins, so order decides names that contain
        // several keywords.
        when {
            // A name containing "sts" is caught here before any test below.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("sts") -> viewHolder.img.setImageResource(R.drawable.ic_smart)
            // The generic "data" and "wifi" keywords come ahead of most carrier names, so "Jio
            // Data" shows ic_data rather than ic_jio.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("data") || dataSource[position].name.lowercase(Locale.getDefault()).contains("wifi") -> viewHolder.img.setImageResource(R.drawable.ic_data)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("etisalat") -> viewHolder.img.setImageResource(R.drawable.ic_etisalat)
            // Being only two letters, "du" matches inside longer words: "Zain Dubai" lowercases to
            // "zain dubai" and stops here with ic_du before the zain test, while "Etisalat Dubai"
            // was already taken by the etisalat test above.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("du") -> viewHolder.img.setImageResource(R.drawable.ic_du)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("zain") -> viewHolder.img.setImageResource(R.drawable.ic_zain)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("viber") -> viewHolder.img.setImageResource(R.drawable.ic_viber)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("telegram") -> viewHolder.img.setImageResource(R.drawable.ic_telegram)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("skype") -> viewHolder.img.setImageResource(R.drawable.ic_skype)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("snapchat") -> viewHolder.img.setImageResource(R.drawable.ic_snapchat)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("instgram") -> viewHolder.img.setImageResource(R.drawable.ic_instagram)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("imo") -> viewHolder.img.setImageResource(R.drawable.ic_imo)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("tnt") -> viewHolder.img.setImageResource(R.drawable.ic_tnt)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("lebera") -> viewHolder.img.setImageResource(R.drawable.ic_lebera)
            // Short keywords such as "tm" and "sun" match anywhere in the name, so a name that
            // also contains a later keyword never reaches it.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("tm") -> viewHolder.img.setImageResource(R.drawable.ic_tm)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("sun") -> viewHolder.img.setImageResource(R.drawable.ic_sun)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("smart") -> viewHolder.img.setImageResource(R.drawable.ic_smart)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("sts") -> viewHolder.img.setImageResource(R.drawable.ic_smart)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("globe") -> viewHolder.img.setImageResource(R.drawable.ic_globe)
            // Both "diti" here and "dito" further down show ic_dito.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("diti") -> viewHolder.img.setImageResource(R.drawable.ic_dito)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("gomo") -> viewHolder.img.setImageResource(R.drawable.ic_gomo)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("oman") -> viewHolder.img.setImageResource(R.drawable.ic_oman)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("oreedoo") -> viewHolder.img.setImageResource(R.drawable.ic_ooredoo)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("claro") -> viewHolder.img.setImageResource(R.drawable.ic_claro)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("orange") -> viewHolder.img.setImageResource(R.drawable.ic_orange)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("stc") -> viewHolder.img.setImageResource(R.drawable.ic_stc)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("mobily") -> viewHolder.img.setImageResource(R.drawable.ic_mobily)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("vivobee") -> viewHolder.img.setImageResource(R.drawable.ic_vivobee)
            // Both "vivobee" and "vivobe" map to ic_vivobee.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("vivobe") -> viewHolder.img.setImageResource(R.drawable.ic_vivobee)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("vodafone") -> viewHolder.img.setImageResource(R.drawable.ic_vodafone)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("ooredoo") -> viewHolder.img.setImageResource(R.drawable.ic_ooredoo)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("dhiraagu") -> viewHolder.img.setImageResource(R.drawable.ic_dhiraagu)
            // The spellings "lebera" and "lebara" share the ic_lebera icon.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("lebara") -> viewHolder.img.setImageResource(R.drawable.ic_lebera)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("jio") -> viewHolder.img.setImageResource(R.drawable.ic_jio)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("airtel") -> viewHolder.img.setImageResource(R.drawable.ic_airtel)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("digi") -> viewHolder.img.setImageResource(R.drawable.ic_digi)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("starhub") -> viewHolder.img.setImageResource(R.drawable.ic_starhub)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("imagin") -> viewHolder.img.setImageResource(R.drawable.ic_imagin)
            // "Airtel WhatsApp" shows ic_airtel, because the airtel test comes before this one.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("whatsapp") -> viewHolder.img.setImageResource(R.drawable.ic_whatsapp)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("facebook") -> viewHolder.img.setImageResource(R.drawable.ic_facebook)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("twitter") -> viewHolder.img.setImageResource(R.drawable.ic_twitter)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("youtube") -> viewHolder.img.setImageResource(R.drawable.ic_youtube)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("wechat") -> viewHolder.img.setImageResource(R.drawable.ic_wechat)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("netflix") -> viewHolder.img.setImageResource(R.drawable.ic_netflix)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("tiktok") -> viewHolder.img.setImageResource(R.drawable.ic_tiktok)
            dataSource[position].name.lowercase(Locale.getDefault()).contains("dito") -> viewHolder.img.setImageResource(R.drawable.ic_dito)
            // A name matching no keyword, including an empty name, gets the launcher icon from the
            // else branch.
            dataSource[position].name.lowercase(Locale.getDefault()).contains("zong") -> viewHolder.img.setImageResource(R.drawable.zong)
            else -> viewHolder.img.setImageResource(R.mipmap.ic_launcher)
        }
        // Returns the recycled or freshly inflated row with its name and icon bound.
        return view
    }
}
