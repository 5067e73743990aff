/*
 * Holds, in static fields shared across the ASM handlers, the list of AuthenticatorSession groups
 * found by GetInfo, plus counters that track how many authenticators finished and how many
 * succeeded. init replaces the list and sends GetInfo, and addGroup inserts sessions into it. The
 * find and get methods scan the sessions in list order and match either by AAID or by app ID in
 * each session's app registrations. reset zeroes the counters and clears every session but keeps
 * the list, and it also resets AsmRequestDispatcher and AsmResponseHandler. init must run before
 * any method that touches groups, because the list is null until then.
 */
package com.kt.ibaf.sdk.client.asm.handler;

import android.app.Activity;
import android.content.Intent;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.kt.ibaf.sdk.StringDecoder;
import com.kt.ibaf.sdk.client.asm.protocol.AppRegistration;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.HttpHandler;
import com.xshield.dc;

import java.util.Iterator;
import java.util.Vector;

/**
 * ASM 인증 요청의 처리 상태와 결과를 추적합니다.
 *
 */
public class AuthenticatorRegistry {

  //인증기 세션 목록
  private static Vector<AuthenticatorSession> groups;
  //isAllCompleted()의 기준 개수
  public static int expectedCount;
  //isEnoughRegistered()의 기준 개수
  public static int requiredCount;
  static int counter;
  //처리된 인증기 개수
  static int completedCount;
  //성공한 인증기 개수
  public static int registeredCount;
  //GetInfo를 보낸 인증기 세션(그룹)의 index
  public static int currentRequestCode;
  //리스트에서 선택한 AuthenticatorSession
  static AuthenticatorSession selected;

  /**
   * FLAG_CONFIRM equals FLAG_LOCAL with bit 0x10 added (0x1000 | 0x0010 = 0x1010), so a mask test
   * for FLAG_LOCAL also matches it.
   */
  public static final int FLAG_CONFIRM = 0x1010;
  public static final int FLAG_LOCAL = 0x1000;
  public static final int FLAG_EXTRA = 0x8000;
  public static final int FLAG_FINISHED = 0X08000000;
  public static final int FLAG_NOTIFY = 0x4000;
  public static final int FLAG_SECURE = 0x2000;

  /**
   * 인증기 정보를 가져옵니다
   * @param info
   * @return
   */
  public static AuthenticatorSession findByInfo(AuthenticatorInfo info){
    if(null != info){
      if(!StringUtil.isEmpty(info.getAaid())){
        // Sessions are scanned in list order and the first one containing the AAID wins, so a
        // duplicate AAID in a later session is never returned.
        for(AuthenticatorSession s : groups){
          if(s.containsAaid(info.getAaid())){
            return (s);
          }
        }
      }
    }
    return null;
  }

  /**
   * AAID를 통해 AuthenticatorSession 객체를 반환합니다.
   * @param aaid
   * @return AuthenticatorSession 인증기의 정보
   */
  public static AuthenticatorSession findByAaid(String aaid){
	  Logger.debug(HttpHandler.xorDecode(""));
    if(StringUtil.isEmpty(aaid)){
      return null;
    }else{
      for(AuthenticatorSession s : groups){
        //AAID가 일치하는 세션을 반환
        if(s.containsAaid(aaid)){
          Logger.debug(StringDecoder.decode("")+aaid);
          return (s);
        }
      }
    }
    Logger.debug(HttpHandler.xorDecode("")+aaid);
    return null;
  }

  public static boolean isEnoughRegistered(){
    Logger.info(HttpHandler.xorDecode("") + registeredCount +
        StringDecoder.decode("")  + requiredCount);
    // After reset, requiredCount is 0, so this returns true before anything registers. With
    // registeredCount 2 and requiredCount 3 it returns false.
    return registeredCount >= requiredCount;
  }
  
  
  public static boolean isAllCompleted(){
    Logger.info(StringDecoder.decode("") +  completedCount +
        HttpHandler.xorDecode("")+ expectedCount);
    return completedCount >= expectedCount;
  }
  
  public static boolean isEmpty(){
    return (groups.size() == 0);
    
  }
  
  /**
   * 선택한 index의 세션을 selected에 저장함
   * @param index
   */
  public static void select(int index){
    // An out-of-range index is ignored, and the previous selection stays in place.
    if(index >= 0 && index < groups.size()){
      selected = groups.get(index);
    }
  }
  
  public static Vector<AuthenticatorSession> getGroups(){
    return groups;
  }

  /**
   * 
   * 그룹을 리셋시킨다.
   * @param activity
   */
  public static void init(Activity activity){
    groups = new Vector<AuthenticatorSession>();
    AsmRequestDispatcher.sendGetInfo(activity);                  //getinfo 요청 전달
  }

  /**
   * 인증 그룹을 추가한다
   * <br>인증이 필요없는 auth를 추가할 때는 intent를 설정하지 않는다.
   * @param intent getinfo 결과로 나온 값
   * @param isauth
   */
  public static void addGroup(int position, Intent intent, Boolean isauth){
    // isauth is unboxed here, so a null Boolean throws. The Intent is kept only for sessions that
    // need authentication.
    AuthenticatorSession session = new AuthenticatorSession(isauth);
    if(isauth){
      session.setIntent(intent);
    }
    Logger.debug(StringDecoder.decode("") + position);
    // position must lie between 0 and the current size, otherwise Vector throws. Inserting shifts
    // later sessions up by one.
    groups.add(position, session);
  }
  
  /**
   * get all the authenticators' info
   * @return
   */
  public static AuthenticatorInfo[] getAllInfos(){
    // Works in two passes. The first sums the info counts to size the array exactly, and the
    // second copies the infos in session order; for example, sessions holding 2 and 1 infos give a
    // 3-element array.
    int count = 0;
    for(AuthenticatorSession s : groups){
      count += s.getInfoList().size();
    }
    AuthenticatorInfo[] infos = new AuthenticatorInfo[count];
    
    int i = 0;
    for(AuthenticatorSession s : groups){
      Iterator<AuthenticatorInfo> iter = s.getInfoList().iterator();
      while(iter.hasNext()){
        infos[i] = iter.next();
        i++;
      }
    }
    for(AuthenticatorInfo info : infos){
      Logger.debug(StringDecoder.decode("")+info.getAaid());
    }
    return infos;
  }
  
  /**
   * get all related authenticators' info for an App
   * @return
   */
  public static AuthenticatorInfo[] getInfosForApp(String appID){
    Logger.debug(HttpHandler.xorDecode("") + appID);
    Vector<AuthenticatorInfo> infoList = new Vector<AuthenticatorInfo>();
    for(AuthenticatorSession s : groups){
      if(s == null){
        continue;
      }
      Vector<AuthenticatorInfo> infos = s.getInfoList();
      // Index i pairs each info with the app registrations at the same index. An info is added
      // once per matching registration, so two matches add it twice. setKeyID writes into the
      // shared info object, so the last match wins.
      for(int i=0; i<infos.size(); i++){
        if(null != s.getAppRegistrations(i)){
          for(AppRegistration app : s.getAppRegistrations(i)){
            if(app.getAppID().equals(appID)){
              Logger.debug(StringDecoder.decode(""));
              infos.get(i).setKeyID(app.getKeyIDs());
              infoList.add(infos.get(i));
            }
          }
        }
      }
    }
    // Returns an empty array when nothing matches, unlike findInfosForApp.
    return infoList.toArray(new AuthenticatorInfo[infoList.size()]);
  }

  public static AuthenticatorInfo[] findInfosForApp(String appID){
    Logger.debug(StringDecoder.decode("")+ appID);
    // Counts matches in a first pass and fills the array in a second. Both passes must keep
    // identical conditions, or the array index would run past its size or leave null slots.
    int count = 0;
    for(AuthenticatorSession s : groups){
      if(s == null){
        continue;
      }
      Vector<AuthenticatorInfo> infos = s.getInfoList();
      Logger.debug(HttpHandler.xorDecode("")+ infos.size());
      for(int i=0; i<infos.size(); i++){
        Logger.debug(StringDecoder.decode("") + i + HttpHandler.xorDecode(dc.ʎ̏͌ʓ(-448315206))+s.getAppRegistrations(i));
        if(null != s.getAppRegistrations(i)){
          for(AppRegistration app : s.getAppRegistrations(i)){
            Logger.debug(StringDecoder.decode("")+app.getAppID());
            if(app.getAppID().equals(appID)){
              count ++;
              Logger.debug(HttpHandler.xorDecode(""));
            }
          }
        }
      }
    }
    // Stays null when no registration matches, so callers must check for null rather than for an
    // empty array.
    AuthenticatorInfo[] infoList = null;
    if(count > 0){
      infoList = new AuthenticatorInfo[count];
      
      int i = 0;
      for(AuthenticatorSession s : groups){
        if(s == null){
          continue;
        }
        Vector<AuthenticatorInfo> infos = s.getInfoList();
        for(int j=0; j<infos.size(); j++){
          if(null != s.getAppRegistrations(j)){
            for(AppRegistration app : s.getAppRegistrations(j)){
              if(app.getAppID().equals(appID)){
                Logger.debug(StringDecoder.decode(""));
                infos.get(j).setKeyID(app.getKeyIDs());
                infoList[i++] = infos.get(j);
              }
            }
          }
        }
      }
    }
    return infoList;
  }
  
  /**
   * 지정된 authenticator 세션을 기록한다.
   * 
   * @param info
   * @return
   */
  public static AuthenticatorSession selectByInfo(AuthenticatorInfo info){
    if(null == info){
      return null;
    }
    // selected is overwritten even when no session matches, which leaves it null.
    selected = findByInfo(info);
    return selected;
  }

  /**
   * 
   * 모든 상태를 초기화한다.
   */
  public static void reset(){
	  Logger.debug(HttpHandler.xorDecode(""));
    expectedCount = 0;
    requiredCount = 0;
    counter = 0;
    completedCount = 0;
    registeredCount = 0;
    selected = null;
    // groups may still be null when reset runs before init. Sessions are cleared in place and
    // remain in the list.
    if(groups != null) {
      for(AuthenticatorSession group : groups) {
          group.clearSession();
      }
    }
    AsmRequestDispatcher.resetAllCounters();
    AsmResponseHandler.resetResponseState();
  }
  
}
