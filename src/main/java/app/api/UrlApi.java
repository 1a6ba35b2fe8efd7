package app.api;

import H9.D_2;

import oa.s_2;

import J8.e_2;
import sa.f_2;
import sa.x_2;

public interface UrlApi {

    @f_2
    e_2<s_2<D_2>> fetchByUrl(@x_2 String url);
}
