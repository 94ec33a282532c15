package com.valrario.bike.component.zxing.view;

import com.a.b.r;
import com.a.b.s;

public final class ViewfinderResultPointCallback implements s {

    private final ViewfinderView viewfinder;

    public ViewfinderResultPointCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void a(r point) {
        viewfinder.addPossibleResultPoint(point);
    }

}
