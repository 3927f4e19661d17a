/*
 * Turns server replies into short toast messages and a go-on flag for the caller. MsgToast checks
 * a raw reply string and CodeToast checks a numeric status code. Both show their text through one
 * MToast built from the given context and return whether the caller should keep using the reply.
 */
package com.vallenor.meike_user.utils;

import android.app.Activity;
import android.content.Context;

    public class ToastUtil {
        private Context context;
        private MToast toast;

        /**
         * The context is cast to Activity for MToast, so any other Context type throws
         * ClassCastException here.
         */
        public ToastUtil(Context context) {
            this.context=context;
            toast=new MToast((Activity) context);
        }

        private final int Error=201;//操作失败
        /**
         * 406 and 407 carry no note here; CodeToast shows them as refusals to delete the default
         * car model and the default address.
         */
        private final int CAR_NODELETE=406;
        private final int locatian=407;
        private final int RequestError=400;//请求参数错误
        private final int InternalError=500;//服务器内部错误
        private final int ServiceError=503;//无法获得服务
        private final int DatabaseError=803;//数据库错误
        private final int NoDataError=403;//无数据错误
        private final int MessageHsa=401;//请求参数已经存在
        private final int Oldmessage=402;//请求参数已过期

        private final int ServiceCanNotGet=805;//数据库错误
        private final int PriductCanNotuse=701;//品牌被禁用
        private final int ShopCanNotuse=702;//商铺被禁用
        private final int NumCanNotuse=703;//号码被禁用
        private final int CardMoney=806;//会员余额不足
        private final int productbum=808;//商品库存不足
        private final int taocannum=809;//套餐次数不足
        private final int usererror=707;//用户名或密码错误
        private final int alreadycard=4006;//已经办理过会员卡，无需重新办理
        private final int nofoundmoney=4007;//找不到充值金额
        private final int passerror=5001;//密码修改失败

        private final int carnum=4100;//车牌号已存在
        private final int carku=4101;//车库不存在
        private final int nouser=4102;//客户不存在
        private final int nolocation=4103;//地址不存在
        private final int nocard=4104;//会员卡不存在
        private final int nodel=4105;//订单未完成，车辆不允许删除
        private final int cardpay=4200;//会员卡支付失败
        private final int noshop=4201;//商铺不存在
        private final int yzm=4003;//验证码过期
        private final int nophone=4001;//手机号码不存在
        private final int noyzm=4002;//验证码不存在
        private final int noorder=4011;//没有订单
        private final int nomember=4202;// 登录用户不是会员

        /**
         * Marker strings that MsgToast compares against the whole reply text.
         */
        private final String GET_ERR="geterr";
        private final String NETERR="neterr";

        /**
         * Returns true only for a non-empty reply that matches no marker. null or "" shows a
         * no-more-data notice. The literal text "null" shows a server error, geterr shows an
         * interface-updating notice and neterr shows a network-off notice. Each of these returns
         * false.
         */
        public boolean MsgToast(String msg){
            if(msg==null||msg.equals("")){
                toast("无更多数据");
                return false;
            }else if(msg.equals("null")|msg==null){
                toast("服务器异常");
                return false;
            }else if(msg.equals(GET_ERR)){
                toast("接口更新中，请稍后重试");
                return false;
            }else if(msg.equals(NETERR)){
                toast("网络连接未打开");
                return false;
            }
            return true;
        }

        /**
         * Maps a status code to a toast and a flag. 200 returns true silently. 403 shows a no-data
         * toast yet still returns true. Every other listed code shows its message and returns
         * false. For example, 806 shows the low-balance message and returns false.
         */
        public  boolean CodeToast(int code){
            if (code==Error){
                toast("操作失败");
                return false;
            }else if (code==RequestError){
                toast("请求参数错误");
                return  false;
            }else if (code==InternalError){
                toast("服务器内部错误");
                return  false;
            }else if (code==ServiceError){
                toast("无法获得服务");
                return false;
            }else if (code==DatabaseError){
                toast("数据库错误");
                return false;
            }else if (code==200){
                return  true;
            }else if(code==NoDataError){
                toast("无数据");
                return  true;
            }else if (code==MessageHsa){
                toast("请求参数已经存在");
                return false;
            }else if (code==Oldmessage){
                toast("请求参数已过期");
                return false;
            }else if (code==ServiceCanNotGet){
                toast("数据库错误");
                return false;
            }else if (code==PriductCanNotuse){
                toast("品牌被禁用");
                return false;
            }else if (code==ShopCanNotuse){
                toast("商铺被禁用");
                return false;
            }else if (code==NumCanNotuse){
                toast("号码被禁用");
                return false;
            }else if (code==CardMoney){
                toast("会员余额不足");
                return false;
            }else if (code==productbum){
                toast("商品库存不足");
                return false;
            }else if (code==taocannum){
                toast("套餐次数不足");
                return false;
            }else if (code==usererror){
                toast("用户名或密码错误");
                return false;
            }else if (code==CAR_NODELETE){
                toast("默认车型不允许删除");
                return false;
            }else if (code==alreadycard){
                toast("已经办理过会员卡，无需重新办理");
                return false;
            }else if (code==locatian){
                toast("默认地址不允许删除");
                return false;
            }else if (code==yzm){
                toast("验证码过期");
                return false;
            }else if (code==nofoundmoney){
                toast("找不到充值金额");
                return false;
            }else if (code==passerror){
                toast("密码修改失败");
                return false;
            }else if (code==carnum){
                toast("车牌号已存在");
                return false;
            }else if (code==carku){
                toast("车库不存在");
                return false;
            }else if (code==nouser){
                toast("客户不存在");
                return false;
            }else if (code==nolocation){
                toast("地址不存在");
                return false;
            }else if (code==nocard){
                toast("会员卡不存在");
                return false;
            }else if (code==nodel){
                toast("订单未完成，车辆不允许删除");
                return false;
            }else if (code==cardpay){
                toast("会员卡支付失败");
                return false;
            }else if (code==noshop){
                toast("商铺不存在");
                return false;
            }else if (code==nophone){
                toast("手机号码不存在");
                return false;
            }else if (code==noyzm){
                toast("验证码不存在");
                return false;
            }else if (code==noorder){
                toast("您还没有订单");
                return false;
            }else if (code==4008){
                toast("该店铺无服务");
                return false;
            }else if (code==nomember){
                toast("您不是会员");
                return false;
            }else if (code==708){
                toast("您还未注册");
                return false;
            }
                // Any code not listed, such as 999, returns false with no toast, so the user sees
                // no message.
                return  false;
        }

        /**
         * Both checks show every message through this one MToast instance.
         */
        public  void toast(String msg){
            toast.Show(msg);
        }
    }
