/*
 * Runnable that either completes a forced logout or retries the IM login after a five-second
 * pause. Both branches depend on the shared static flag IMService.isForceLogout, and the task
 * clears it when acting on it. The login retry is also dropped when the user is no longer logged
 * in.
 */
package com.raltator.jobnowchina.imkit;

import android.util.Log;

import com.raltator.jobnowchina.model.User;

class ReconnectTask
implements Runnable
{
  final IMService service;

  ReconnectTask(IMService service)
  {
    this.service = service;
  }

  public void run()
  {
    if (IMService.isForceLogout)
    {
      this.service.manager.logout2();
      IMService.isForceLogout = false;
    }
    else
    {
      try
      {
        Log.i(this.service.TAG, "Try to reconnect after 5s...");
        Thread.sleep(5000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      // The flag is checked again because it may have been set during the sleep. An interrupted
      // sleep also reaches this check.
      if ((!User.isLogined()) || (IMService.isForceLogout))
        IMService.isForceLogout = false;
      else
        this.service.manager.login2();
    }
  }
}
