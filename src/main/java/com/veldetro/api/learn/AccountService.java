/*
 * Exposes account and household-sharing requests as asynchronous calls. Each public method asks
 * the injected account API for a Call, then hands it to the inherited executeCall along with the
 * model class to parse the reply into and a label for logs. Results never return directly; they
 * reach the caller's Callback on completion. The account API field is filled during construction,
 * after the base constructor has injected the shared logger, benchmark tracker and Gson, so every
 * method relies on both injections having run.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.account.model.AccountDetails;
import com.veldetro.api.account.model.HouseholdMember;
import com.veldetro.api.account.model.MemberList;
import com.veldetro.api.account.model.PendingInvitationList;
import com.veldetro.api.account.model.UserAccountList;
import com.veldetro.api.account.model.request.EmailRequest;
import com.veldetro.api.account.model.request.MemberInviteRequest;
import com.veldetro.api.account.model.request.NameRequest;
import com.veldetro.api.account.model.request.ShareAccessRequest;
import com.veldetro.api.account.model.request.UserCreateRequest;
import java.util.Map;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Holds no state beyond its injected API, and each method builds a fresh Call, so one instance can
 * issue many requests.
 */
public class AccountService extends BaseApiService {

    /**
     * Set by NetworkComponentHolder in the constructor or by AccountServiceInjector. Methods dereference it
     * with no null check, so it must be set before any call.
     */
    @Inject
    com.veldetro.api.service.AccountService accountApi;

    /**
     * Runs after BaseApiService's constructor, which injected the shared fields; this call passes
     * the subclass instance so that its own account API field is set.
     */
    public AccountService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    public void createAccount(UserCreateRequest userCreateRequest, Callback<AccountDetails> callback) {
        Call<ResponseBody> call = accountApi.createAccount(userCreateRequest);
        // The label only names the call in log lines; the reply parses into AccountDetails.
        executeCall(call, callback, AccountDetails.class, "createAccount");
    }

    /**
     * Lists the caller's pending invitations and needs no ids.
     */
    public void getMyInvitations(Callback<PendingInvitationList> callback) {
        Call<ResponseBody> call = accountApi.getInvitations();
        executeCall(call, callback, PendingInvitationList.class, "getMyInvitations");
    }

    /**
     * Adds a user to the account from the share-access request; the reply parses into the new
     * HouseholdMember.
     */
    public void createAccountUser(String accountId,
                                  ShareAccessRequest shareAccessRequest,
                                  Callback<HouseholdMember> callback) {
        Call<ResponseBody> call = accountApi
                .addAccountUser(accountId, shareAccessRequest);
        executeCall(call, callback, HouseholdMember.class, "createAccountUser");
    }

    public void updateAccount(String accountId,
                              NameRequest nameRequest,
                              Callback<Void> callback) {
        Call<ResponseBody> call = accountApi.updateAccount(accountId, nameRequest);
        executeCall(call, callback, Void.class, "updateAccount");
    }

    /**
     * acceptMyInvitation and denyMyInvitation each take one invitation id; deny goes through the
     * API's cancel call.
     */
    public void acceptMyInvitation(String inviteId,
                                   Callback<Void> callback) {
        Call<ResponseBody> call = accountApi.acceptInvitation(inviteId);
        executeCall(call, callback, Void.class, "acceptMyInvitation");
    }

    /**
     * accountId and linkId are passed in that order, the same pair deleteAccountUser takes, with
     * the member request last.
     */
    public void updateAccountUser(String accountId,
                                  String linkId,
                                  MemberInviteRequest memberInviteRequest,
                                  Callback<Void> callback) {
        Call<ResponseBody> call = accountApi.updateAccountUser(accountId, linkId, memberInviteRequest);
        executeCall(call, callback, Void.class, "updateAccountUser");
    }

    /**
     * inviteeId and the email request are forwarded together; no reply model is requested.
     */
    public void inviteUser(String accountId,
                           String inviteeId,
                           EmailRequest emailRequest,
                           Callback<Void> callback) {
        Call<ResponseBody> call = accountApi.inviteUserToLink(accountId, inviteeId, emailRequest);
        executeCall(call, callback, Void.class, "inviteUser");
    }

    public void deleteAccountUser(String accountId, String linkId,
                                  Callback<Void> callback) {
        Call<ResponseBody> call = accountApi.removeAccountUser(accountId, linkId);
        executeCall(call, callback, Void.class, "deleteAccountUser");
    }

    /**
     * The queries map is forwarded unchanged; this class adds no keys of its own.
     */
    public void getAccount(String accountId, Map<String, String> queries, Callback<AccountDetails> callback) {
        Call<ResponseBody> call = accountApi.getAccount(accountId, queries);
        executeCall(call, callback, AccountDetails.class, "getAccount");
    }

    public void getAccounts(Map<String, String> queries, Callback<UserAccountList> callback) {
        Call<ResponseBody> call = accountApi.getAccounts(queries);
        executeCall(call, callback, UserAccountList.class, "getAccounts");
    }

    public void denyMyInvitation(String inviteeId,
                                 Callback<Void> callback) {
        Call<ResponseBody> call = accountApi.cancelInvitation(inviteeId);
        executeCall(call, callback, Void.class, "denyMyInvitation");
    }

    /**
     * accountInvitation fills the account position of the members call; queries are forwarded
     * unchanged and the reply parses into MemberList.
     */
    public void getAccountUser(String accountInvitation,
                               Map<String, String> queries,
                               Callback<MemberList> callback) {
        Call<ResponseBody> call = accountApi.getAccountUsers(accountInvitation, queries);
        executeCall(call, callback, MemberList.class, "getAccountUser");
    }
}
