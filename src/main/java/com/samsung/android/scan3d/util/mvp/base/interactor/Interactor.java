package com.samsung.android.scan3d.util.mvp.base.interactor;

/**
 * Interactor는 Usecase-Feature Driven 접근방식에 따라, 기능(Usecase)을 구분한다.
 * 예를들어 '차량 검색' 기능을 담당하는 Interactor SearchVehicleInteractor를
 * Feature dirven으로 Java class나 abstract class로 정의한다.
 * 일반 Repository 패턴의 쓰임새는 global Repository Singleton 클래스 하나당 하나의 객체를
 * 의미하는 반면, Interactor 클래스는 Usecase에 따라 MVP structure로 분리하고, 잘개 쪼개진 Presenter와 Interactor가
 * 각각 MVP structure층을 형성하도록 하여, 코드의 수정/변경이 용이하도록 한다는 큰 차이점이 있다.
 * (SearchVehicleInteractor의 경우, 기능이 크다면 class간 상속을 이용해 기능을 세분화한다, 즉 Sub Interactor를 정의하여
 * 기능을 보다 자세히(세분화) 분할할 수 있다는 점도 차별점이다. 예: SearchVehicleInteractor의 두가지 기능: 키워드 검색, 차량 검새 ==>
 * SubSearchKeywordInteractor / SubSearchVehicleInteractor를 부모 SearchVehicleInteractor 아래 정의하기)
 *
 *
 * UseCase Interactor를 작성하면, 해당 Interactor를 사용하는 Presenter에 대해 세분화되기 때문에
 * Test하기 용이하다는 장점도 있다.
 */
public interface Interactor {
    // abstract object interface without any members
}
