package com.evsabex.ismartandroid2.model;

/**
 * Face-recognition group entry of a mini doorbell.
 */
public class FaceGroupModel {


}
