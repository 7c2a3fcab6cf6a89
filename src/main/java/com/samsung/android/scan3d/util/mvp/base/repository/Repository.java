package com.samsung.android.scan3d.util.mvp.base.repository;

/**
 *              Singleton Repository 사용법:
 *              Repository는 DB Control을 할 수 있는 Controller를 하나 추상화한 인터페이스이다.
 *              Usecase에 따라 좀더 세분화되고, 기능이 추가될 때는 Repository를 구현하는 SubRepository를 별도로 두어
 *              구현한다.
 *              하나의 특정 usecase에 대해 여러개의 벤더를 지원해야 할 경우에는 Repository를 구현하는
 *              GoogleRepository, NaverRepository,... 등을 두어, 여기에서 구현하도록 한다.
 */


@SuppressWarnings("ALL")
public interface Repository {
    // should define basic CRUD functions (C:Create, R:Read, U:Update, D:Delete)
}
