// Stand-in for the Poly cashier SDK's lifecycle-controller interface (com.baidu.poly.controller.event.ILifeEvent),
// written from the methods LifeEventController overrides.
package com.baidu.poly.controller.event;

import com.baidu.poly.widget.ChannelListView;

import java.util.List;

public interface ILifeEvent {
    void addEvent(LifeEvent event);

    void removeEvent(String action);

    void clearEvent();

    List<LifeEvent> getEventPool();

    void onCreate();

    void onStart();

    void onResume(ChannelListView pageView);

    void onPause();

    void onStop();

    void onDestroy();
}
