// Cloud Code of the app's own backend. The Android SDK saves no user but the logged-in one, so a
// warehouse's Permission screen sets a shopkeeper's Permission through this function.
Parse.Cloud.define('setPermission', async (request) => {
  const user = await new Parse.Query(Parse.User).get(request.params.user, { useMasterKey: true });
  user.set('Permission', request.params.permission);
  await user.save(null, { useMasterKey: true });
});
