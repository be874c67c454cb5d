/*
 * Groups concrete ClickHandle listeners for choosing car type, passenger, driver and pay type. The
 * int constants are the keys passed back through the callback. Each onClick is bracketed by
 * NBSEventTraceEngine enter and exit calls, so clicks are traced by that agent. The car type
 * handler builds its adapter and dialog up front and only shows the dialog on click, while the
 * other handlers work only at click time.
 */
package com.dalrelin.paxapp.helper;

import android.os.Bundle;
import android.view.View;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.dalrelin.paxapp.activity.PaxSelectorActivity;
import com.dalrelin.paxapp.adapter.NormalCarTypeAdapter;
import com.dalrelin.paxapp.bean.CarTypeResponse;
import com.dalrelin.paxapp.bean.UserBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class CommonClick{
    /**
     * Keys passed as the first argument of ClickCallBack methods so one callback can tell results
     * apart.
     */
    public final static int CHOOSE_CAR_TYPE  = 10001;
    public final static int CHOOSE_PASSENGER = 10002;
    public final static int CHOOSE_DRIVER    = 10003;
    public final static int CHOOSE_PAY_TYPE  = 10004;

    @NBSInstrumented
    public static class ChooseCarTYpe extends ClickHandle<CarTypeResponse, CarType>{
        private NormalCarTypeAdapter mCarTypeAdapter;
        private DialogUtil.PassengerDialog chooseCarType;

        public ChooseCarTYpe(ClickCallBack<CarTypeResponse, CarType> callBack, CarTypeResponse o){
            super(callBack, o);
            // Runs after super has stored the callback, which getContext needs, and reads
            // o.charteredgroup, so a null response fails here.
            mCarTypeAdapter = new NormalCarTypeAdapter(getContext(), o.charteredgroup, new
                    NormalCarTypeAdapter.OnCarItemClickListener(){

                @Override
                public void onItemClick(int position, CarType item){
                    // Reports the picked car type under CHOOSE_CAR_TYPE along with the response
                    // this handler was built with.
                    mClickCallBack.onSucessCallBack(CHOOSE_CAR_TYPE, getData(), item);
                }
            });

            // The dialog is built once per handler and shown again on each click.
            chooseCarType = DialogUtil.createChooseCarType(getContext(), mCarTypeAdapter);
        }

        @Override
        public void onClick(View v){
            // The enter call must be paired with the exit call after the click work.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            chooseCarType.show();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @NBSInstrumented
    public static class ChoosePassenger extends ClickHandle<Integer, UserBean>{
        public ChoosePassenger(ClickCallBack<Integer, UserBean> callBack, Integer all){
            super(callBack, all);
        }

        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The selector activity receives type "1" in its extras bundle.
            Bundle bundle = new Bundle();
            bundle.putString("type","1");
            // The false argument is passed through to IntentUtil.redirect unchanged.
            IntentUtil.redirect(getContext(), PaxSelectorActivity.class,false,bundle);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @NBSInstrumented
    public static class ChooseDriver extends ClickHandle<Integer, Integer>{


        public ChooseDriver(ClickCallBack<Integer, Integer> callBack, Integer all){
            super(callBack, all);
        }

        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @NBSInstrumented
    public static class ChoosePayType extends ClickHandle<UserBean, Integer>{
        public ChoosePayType(ClickCallBack<UserBean, Integer> callBack,UserBean useData){
            super(callBack, useData);
        }

        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Calls registerLifecycleCallbacks on the shared PaxApp instance each time this is
            // clicked.
            PaxApp.I.registerLifecycleCallbacks();
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
