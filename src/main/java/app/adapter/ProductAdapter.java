/*
 * Binds products (DeliveryInfo) to tiles showing designation, price and a photo. Taps go to
 * MultiClickListener2 (kind 4), and long presses go to LongClickHandler (kind 2), which calls
 * listener.onProductLongClick. The photo string is first read as an image file path and decoded at
 * reduced size. If that gives no bitmap, the string is reduced to a drawable resource name and
 * looked up in the app package. If neither works, the generic product icon is used.
 */
package app.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetec.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import app.listeners.MultiClickListener2;
import app.model.DeliveryInfo;

public final class ProductAdapter extends RecyclerView.Adapter {
    public final ProductListener listener;
    public List<DeliveryInfo> products;

    public interface ProductListener {
        void onProductLongClick(DeliveryInfo product);

        void onProductClick(DeliveryInfo product);
    }

    public ProductAdapter(List<DeliveryInfo> products, ProductListener listener) {
        this.products = products;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_produit, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        DeliveryInfo product = products.get(position);
        viewHolder.designationView.setText(product.designation);
        viewHolder.priceView.setText(String.format(Locale.getDefault(), "%.2f DH", product.price));
        boolean photoLoaded = false;
        // The photo is tried first as a file path and then as a drawable name. Any exception
        // leaves the default image in place.
        try {
            if (product.photo != null && !product.photo.trim().isEmpty()) {
                String imageName = product.photo.trim();
                android.graphics.Bitmap bitmap = null;
                File imageFile = new File(imageName);
                if (imageFile.exists()) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass reads only the image size without allocating pixels, so
                        // the sample size can be chosen before the real decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageName, options);
                        // Doubles the sample size until the decoded size fits 180 by 120. For a
                        // 1000 by 600 file the loop goes 1, 2, 4, 8 and stops because 125 and 75
                        // fit, so the bitmap comes out at about 125 by 75. If the size read fails,
                        // outWidth is -1 and the loop stops at 1.
                        int sampleSize = 1;
                        while (options.outWidth / sampleSize > 180 || options.outHeight / sampleSize > 120) {
                            sampleSize *= 2;
                        }
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = sampleSize;
                        bitmap = BitmapFactory.decodeFile(imageName, decodeOptions);
                    } catch (Exception ignored) {
                    }
                }
                if (bitmap != null) {
                    viewHolder.photoView.setImageBitmap(bitmap);
                    photoLoaded = true;
                } else {
                    // Reduces the string to a bare resource name: "@drawable/pizza.png" becomes
                    // "pizza", and so does "img/pizza.jpg" once its folder and extension are
                    // dropped.
                    String resourceName = imageName;
                    if (resourceName.startsWith("@drawable/")) {
                        resourceName = resourceName.substring(10);
                    }
                    if (resourceName.startsWith("drawable/")) {
                        resourceName = resourceName.substring(9);
                    }
                    int slashIndex = resourceName.lastIndexOf('/');
                    if (slashIndex >= 0) {
                        resourceName = resourceName.substring(slashIndex + 1);
                    }
                    int dotIndex = resourceName.lastIndexOf('.');
                    // Testing dotIndex > 0 keeps a name that starts with a dot, such as ".logo",
                    // whole.
                    if (dotIndex > 0) {
                        resourceName = resourceName.substring(0, dotIndex);
                    }
                    // getIdentifier returns 0 when no drawable has that name, which leaves
                    // photoLoaded false.
                    int imageRes = viewHolder.photoView.getContext().getResources().getIdentifier(resourceName, "drawable", viewHolder.photoView.getContext().getPackageName());
                    if (imageRes != 0) {
                        viewHolder.photoView.setImageResource(imageRes);
                        photoLoaded = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // An image is set on every bind, so a recycled holder never keeps the previous product's
        // picture.
        if (!photoLoaded) {
            viewHolder.photoView.setImageResource(R.drawable.ic_produit);
        }
        viewHolder.itemView.setOnClickListener(new MultiClickListener2(this, 4, product));
        viewHolder.itemView.setOnLongClickListener(new LongClickHandler(this, product, 2));
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    public static final class ProductViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photoView;
        public final TextView designationView;
        public final TextView priceView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.ivPhotoProduit);
            designationView = (TextView) itemView.findViewById(R.id.tvDesignationProduit);
            priceView = (TextView) itemView.findViewById(R.id.tvPrixProduit);
        }
    }
}
