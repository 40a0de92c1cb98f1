/*
 * Region picker dialog with three cascading wheels (province, city, district), fed from three JSON
 * asset files of name/code objects. onCreate loads all three assets before building the wheels,
 * because the setup reads the lists and maps they fill. It then selects the first province:
 * pChanged rebuilds the city wheel and calls cChanged, which rebuilds the district wheel, so a
 * change at one level resets every level below it. onChanged stores the current names in p, c and
 * d, copies them into address, and, when a WheelData is set, reports each one as "name,code".
 * Membership at each level is decided by code prefixes.
 */
package com.elrenia.shop.view.wheel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.view.wheel.adapter.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 区域 三级选择wheel
 *
 */

@SuppressLint("CutPasteId")
public class PcdDialog extends Dialog implements OnWheelChangedListener{

    private Activity context = null;

    public WheelData wheelData;

    public void setWheelData(WheelData wheelData) {
        this.wheelData = wheelData;
    }

    private WheelView wh_p;
    private WheelView wh_c;
    private WheelView wh_d;

    private View wheelTitle;

    private String p = "";
    private String c = "";
    private String d = "";

    private List<String> pArr;
    private List<String> cArr;
    private List<String> dArr;

    private HashMap<String, String> pMap;
    private HashMap<String, String> cMap;
    private HashMap<String, String> dMap;
    private HashMap<String, String> pCodeMap;
    private HashMap<String, String> cCodeMap;
    private HashMap<String, String> dCodeMap;

    boolean titleVisiable = false;//是否显示标题（默认隐藏）
    /**
     * Holds the province, city and district names; it is filled at creation only when the title is
     * visible, otherwise only after the first wheel change.
     */
    String[] address = new String[3];

    public PcdDialog(Activity context, boolean titleVisiable) {
        super(context, R.style.MyDialogStyleBottom);
        this.context = context;
        this.titleVisiable = titleVisiable;
        setCanceledOnTouchOutside(true);
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wheel_three);

        // All three files must be loaded before pChanged(0), which reads pMap and clears and
        // refills cArr and dArr; a failed read leaves that level's fields null.
        readJsonArr("province.txt");
        readJsonArr("city.txt");
        readJsonArr("district.txt");

        wheelTitle = findViewById(R.id.wheel_title);
        wh_p = (WheelView) findViewById(R.id.first);
        wh_c = (WheelView) findViewById(R.id.second);
        wh_d = (WheelView) findViewById(R.id.third);

        wh_p.addChangingListener(this);
        wh_c.addChangingListener(this);
        wh_d.addChangingListener(this);

        wh_p.setViewAdapter(new ArrayWheelAdapter<String>(context, pArr.toArray(new String[pArr.size()])));

        pChanged(0);//这里内部会自行设定c d的值

        if (titleVisiable) {
            wheelTitle.setVisibility(View.VISIBLE);
            address[0] = pArr.get(0);
            address[1] = cArr.get(0);
            address[2] = dArr.get(0);
        }
        else wheelTitle.setVisibility(View.GONE);
    }

    //标题（可以用作按钮）
    public View getWheelTitle() {
        return wheelTitle;
    }


    public String[] getAddress() {
        return address;
    }

    //读取json格式区域文件
    private void readJsonArr(String address) {
        try {
            InputStream is = context.getAssets().open(address);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer,"utf-8");
            JSONArray jsonArr = JSONArray.parseArray(json);

            List<String> arr = new ArrayList<String>();//名称列表
            HashMap<String, String> hashMap = new HashMap<String, String>();//名称-》代码
            HashMap<String, String> codeMap = new HashMap<String, String>();//代码-》名称

            // Every element needs "name" and "code"; with duplicate names, arr keeps both entries
            // while hashMap keeps only the later code.
            for (int i = 0;i<jsonArr.size();i++)
            {
                arr.add(jsonArr.getJSONObject(i).getString("name"));
                hashMap.put(jsonArr.getJSONObject(i).getString("name"), jsonArr.getJSONObject(i).getString("code"));
                codeMap.put(jsonArr.getJSONObject(i).getString("code"), jsonArr.getJSONObject(i).getString("name"));

            }

            // The file name decides which trio of fields receives the results; any name other than
            // the province or city file goes to the district fields.
            if (address.equals("province.txt"))
            {
                pArr = arr;
                pMap = hashMap;
                pCodeMap = codeMap;
            }
            else if (address.equals("city.txt"))
            {
                cArr = arr;
                cMap = hashMap;
                cCodeMap = codeMap;
            }
            else {
                dArr = arr;
                dMap = hashMap;
                dCodeMap = codeMap;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {
            case R.id.first:

                pChanged(newValue);

                break;
            case R.id.second:

                cChanged(newValue);

                break;
            case R.id.third:

                // A district change only updates d; no lists are rebuilt.
                d = dArr.get(newValue);

                break;
        }

        if (wheelData != null)
        {
            // Codes are looked up by name, so a name missing from its map, such as a province name
            // standing in as a city, reports as "name,null".
            wheelData.getData(p + "," + pMap.get(p), c + "," + cMap.get(c), d + "," + dMap.get(d));
        }

        // address is refreshed after every change, whichever wheel moved.
        address[0] = p;
        address[1] = c;
        address[2] = d;

    }

    private void pChanged (int newValue)
    {
        // Cities are kept when their code starts with the first two characters of the province
        // code, e.g. province "110000" keeps codes starting "11"; their order follows HashMap key
        // iteration, not file order.
        p = pArr.get(newValue);

        //市
        Set<String> codeSet = cCodeMap .keySet();
        Iterator<String> it = codeSet.iterator();

        cArr.clear();
        while (it.hasNext())
        {
            String code = it.next();
            //遍历市的所有
            //判断其编码是否以前两位开头,如果是，那么该市是该省内的
            if (code.startsWith(pMap.get(p).substring(0, 2)))
            {
                //显示该市
                cArr.add(cCodeMap.get(code));
            }

        }

        //如果是市辖区
        if (cArr.isEmpty())
        {
            // The province name becomes the only city entry, which makes cChanged fall back to
            // province codes for the district filter.
            cArr.add(p);
        }

        wh_c.setViewAdapter(new ArrayWheelAdapter<String>(context, cArr.toArray(new String[cArr.size()])));
        // Resetting to 0 and calling cChanged(0) keeps c and d in step with the rebuilt lists.
        wh_c.setCurrentItem(0);

        cChanged(0);
    }

    private void cChanged (int newValue)
    {
        c = cArr.get(newValue);

        //区
        Set<String> codeSet = dCodeMap.keySet();
        Iterator<String> it = codeSet.iterator();

        dArr.clear();
        while (it.hasNext())
        {
            String code = it.next();
            //遍历所有的区
            //如果区的编码是以市的编号为开头的，
            //那么该区就是属于该市的
            //没有市编码时用省编码的前三位
            String cCode = cMap.get(c);
            // For example, city code "130100" keeps districts starting "1301", and the fallback
            // province code "110000" gives the prefix "110"; the lookup depends only on c, so it
            // has the same result on every pass.
            int subIndex = 4;
            if (cCode == null)
            {
                cCode = pMap.get(c);
                subIndex = 3;
            }
            if (code.startsWith(cCode.substring(0, subIndex)))
            {
                //显示该区
                dArr.add(dCodeMap.get(code));
            }
        }

        //如果为空，就放市名
        if (dArr.isEmpty())
        {
            dArr.add(c);
        }

        wh_d.setViewAdapter(new ArrayWheelAdapter<String>(context, dArr.toArray(new String[dArr.size()])));
        wh_d.setCurrentItem(0);

        // d takes the first district, so after any cascade p, c and d all name current entries.
        d = dArr.get(0);
    }

}
