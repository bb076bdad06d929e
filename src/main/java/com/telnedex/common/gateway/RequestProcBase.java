/*
 * Handles a gateway request end to end: Main decodes the raw req text, parses it into a Req
 * envelope, optionally checks the account and the payload digest, reads the command name from the
 * payload and invokes the matching subclass handler by reflection, then returns a Res serialized
 * as JSON. Every outcome, success or failure, passes through procApiMonitor before the JSON is
 * returned. Commands stored in except_cmds skip the digest check; mobile is the web entry point
 * and calls Main with the user check turned off.
 */
package com.telnedex.common.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.telnedex.common.OpenID;
import com.telnedex.common.Util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public class RequestProcBase implements RequestProc
{
    /**
     * Shared by all handlers: nulls are written as JSON null, HTML characters are not escaped and
     * dates use the given pattern.
     */
    protected static Gson gson =
            new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().serializeNulls().create();
    /**
     * Used as a set; key and value are both the command name.
     */
    private HashMap<String, String> except_cmds = new HashMap<String, String>();

	protected static final Logger logger = LoggerFactory.getLogger(RequestProcBase.class);

    public static final String SyncTime = "SyncTime";
    /**
     * Allowed clock difference for ts, in milliseconds: 2 minutes is 120000.
     */
    private static final long DDOS = 2*60*1000;

    /**
     * SyncTime is exempt from the digest check from construction on.
     */
    public RequestProcBase() {
        except_cmds.put(SyncTime, SyncTime);
    }

    /**
     * Runs with the account and digest checks enabled.
     */
    public Object Main(String req, HttpServletRequest httpServletRequest,
                       HttpServletResponse httpServletResponse) {
        return Main(req,httpServletRequest,httpServletResponse, true);
    }

	public Object Main(String req, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse,Boolean userCheck) {
        // Receive time, returned to the client as t2; t1 echoes the client's value and t3 marks
        // the end of handling.
        long t2 = System.currentTimeMillis();

        try {
			req = new String(req.getBytes("ISO8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		logger.info("REQUEST[" + Thread.currentThread().getId() + "]:" + req);

		final Res res = new Res();
        res.setError("");
		res.setT2(t2);
		Req request = null;

        try
		{
			// Blank input parses to null instead of throwing, which the next check catches.
			request = gson.fromJson(req, Req.class);
		}
		catch (JsonSyntaxException e)
		{
			res.setError("请求参数不对");
            procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
			return gson.toJson(res);
		}
		if (request == null)
		{
			res.setError("请求参数不对");
            procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
			return gson.toJson(res);
		}
        res.setT1(request.getT1());
        if(userCheck) {
            if(Util.isEmpty(request.getAccount())) {
                res.setError("您的账号为空，请退出重新登录！");
                res.setResult(false);
                logger.info(res.getError());
                procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
                return gson.toJson(res);
            }
            try
            {
                // The payload is re-read from the raw request text, so the digest covers it with
                // the client's key order rather than the order of the deserialized object.
                if(!isLegal(gson.fromJson(req, JsonObject.class).get("payload"),request.getDigest(),request.getAccount(),request.getTs())) {
                    res.setError("消息验证不合法");
                    res.setResult(false);
                    logger.info(res.getError());
                    procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
                    return gson.toJson(res);
                }
            }
            catch (Exception e)
            {
                res.setError(e.getMessage());
                res.setResult(false);
                logger.info(res.getError());
                procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
                return gson.toJson(res);
            }
        }
		// The payload is round-tripped through JSON only to read its cmd field as a Parameter.
		String payload = gson.toJson(request.getPayload());
        logger.info(payload);
		Parameter reqcomm = gson.fromJson(payload, Parameter.class);
		if (reqcomm == null)
		{
			res.setResult(false);
			res.setError("参数错误");
            procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
			return gson.toJson(res);
		}
		res.setCmd(reqcomm.getCmd());
        res.setTs(request.getTs());
        // Answered inline with the server time in seconds; t3 and result are not set on this path.
        if(SyncTime.equals(reqcomm.getCmd())) {
            SyncTime sync = new SyncTime();
            sync.setTime(System.currentTimeMillis()/1000);
            res.setPayload(sync);
           procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
            return gson.toJson(res);
        }
		try
		{
            // dispatch to the subclass handler named "procReq" + cmd
            Method method = this.getClass().getMethod("procReq" + reqcomm.getCmd(), Req.class);
			    // Handlers must be public and take exactly one Req; whatever they return becomes
			    // the response payload.
			    Object respayload = method.invoke(this, request);
			    res.setPayload(respayload);
        }
		catch (Exception e)
		{
			try
			{
				// For a handler that threw, the handler's own exception message is reported rather
				// than the reflection wrapper's; an unknown cmd fails in getMethod and lands in
				// the else branch.
				if(e instanceof InvocationTargetException)
				{
					InvocationTargetException ie = (InvocationTargetException) e;
                    ie.getTargetException().printStackTrace();
                    logger.info(ie.getTargetException().getMessage());
                    res.setError(ie.getTargetException().getMessage());
                    res.setResult(false);
                }
				else
				{
					e.printStackTrace();
                    logger.info(e.getMessage());
					res.setError(e.getMessage());
					res.setResult(false);
				}
			}
			catch (Exception e2)
			{
                e2.printStackTrace();
                logger.info(e.getMessage());
                res.setError(e.getMessage());
                res.setResult(false);
            }
			e.printStackTrace();
			final long t3 = System.currentTimeMillis();
			res.setT3(t3);
            procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
			return gson.toJson(res);
		}
		final long t3 = System.currentTimeMillis();
		res.setT3(t3);
        // Clears the empty error set at the start, so success responses carry error null.
        res.setError(null);
		res.setResult(true);
        procApiMonitor(request,res,httpServletRequest.getRemoteAddr());
		String res_str = gson.toJson(res);
	    logger.info(res_str);
		return res_str;
	}

    /**
     * Called once per request just before the response JSON is built; empty here, and req can be
     * null when parsing failed.
     */
    protected void procApiMonitor(Req req,Res res,String remoteAddr) {

    }

    /**
     * Returns true at once for an exempt cmd; otherwise ts must be within DDOS of the server
     * clock, e.g. a difference of 120001 ms fails and 120000 passes, and digest must match,
     * ignoring case, the MD5 of the payload text followed by ts and then the account's MD5
     * password.
     */
    private boolean isLegal(final Object payload,final String digest, final String account, final String ts) throws Exception {
        final Parameter reqcomm = gson.fromJson(payload.toString(), Parameter.class);
        if(except_cmds.containsKey(reqcomm.getCmd())) return true;
        if(Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > DDOS) return false;
        final String md5pw = getMd5Pw(account);

        String plaintext = payload + ts + md5pw;
        String resign = OpenID.genMD5(plaintext, "UTF-8");
        return resign.equalsIgnoreCase(digest);
    }

    /**
     * Web entry point; it passes false, so no account or digest check runs for requests arriving
     * here.
     */
    @Override
    @RequestMapping(method = {RequestMethod.POST, RequestMethod.GET}, produces = "text/html;charset=UTF-8")
    @ResponseBody
    public Object mobile(String req, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        return Main(req,httpServletRequest,httpServletResponse,false);
    }

    @Override
    public void addExceptCmd(String cmd) {
        except_cmds.put(cmd,cmd);
    }


    @Override
    public void removeExceptCmd(String cmd) {
        except_cmds.remove(cmd);
    }

    @Override
    public String getMd5Pw(String account) {
        return null;
    }
}
